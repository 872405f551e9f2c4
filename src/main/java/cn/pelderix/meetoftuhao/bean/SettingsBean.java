/*
 * Mutable settings holder for flags, sizes, paging counters and a location. Most values start at
 * false or 0, and the constructor sets visible to true. width, height, total, latitude, longitude,
 * muted and hidden have only setters in this class.
 */
package cn.pelderix.meetoftuhao.bean;

public class SettingsBean {
	/**
	 * Boxed Boolean fields start false, but a setter can store null, and a caller unboxing that
	 * getter result would throw NullPointerException.
	 */
	private Boolean muted=false;
	private Boolean hidden=false;
	private Boolean locked=false;
	private Boolean checked=false;
	/**
	 * width and height have no initializer and start at 0.
	 */
	private int width;
	private int height;
	private int count=0;
	private int page=0;
	private int total=0;
	private int index=0;
	private double latitude=0.0;
	private double longitude=0.0;
	/**
	 * visible has no initializer; the only constructor sets it to true, so it starts non-null on
	 * every instance.
	 */
	private Boolean visible;
	private Boolean online=false;
	
    public SettingsBean(){
    	
        this.visible = true;
    }

	/**
	 * isSigned and setSigned read and write the field checked; the accessor names differ from the
	 * field name.
	 */
	public Boolean isSigned() {
		return checked;
	}

	public void setSigned(Boolean checked) {
		this.checked = checked;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public Boolean getLocked() {
		return locked;
	}

	public void setLocked(Boolean locked) {
		this.locked = locked;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setMuted(Boolean muted) {
		this.muted = muted;
	}

	public void setHidden(Boolean hidden) {
		this.hidden = hidden;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public Boolean getVisible() {
		return visible;
	}

	public void setVisible(Boolean visible) {
		this.visible = visible;
	}

	public Boolean getOnline() {
		return online;
	}

	public void setOnline(Boolean online) {
		this.online = online;
	}

	public void setWidth(final int width) {
		this.width = width;
	}

	public void setHeight(final int height) {
		this.height = height;
	}
}
