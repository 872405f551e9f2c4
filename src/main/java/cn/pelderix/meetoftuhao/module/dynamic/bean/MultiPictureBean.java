/*
 * Holds one picture of a published post. PublishTask builds one per uploaded image after the
 * publish response arrives. It fills in the server picture id, the full and thumbnail URLs, the
 * pixel size and the picture's position in the post. The cover flag and extra are never set by the
 * shown code, and extra has no getter.
 */
package cn.pelderix.meetoftuhao.module.dynamic.bean;

import java.io.Serializable;

public class MultiPictureBean implements Serializable {

	private static final long serialVersionUID = 5827699756813117665L;
	private Long pictureId;
	private String url;
	private double width;
	private double height;
	private String thumbUrl;
	/**
	 * PublishTask sets this to the image's index in the state's image list, starting at 0.
	 */
	private int sortIndex;
	private boolean cover;
	private String extra;
	public Long getPictureId() {
		return pictureId;
	}
	public void setPictureId(Long pictureId) {
		this.pictureId = pictureId;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public double getWidth() {
		return width;
	}
	public void setWidth(double width) {
		this.width = width;
	}
	public double getHeight() {
		return height;
	}
	public void setHeight(double height) {
		this.height = height;
	}
	public String getThumbUrl() {
		return thumbUrl;
	}
	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}
	public int getSortIndex() {
		return sortIndex;
	}
	public void setSortIndex(int sortIndex) {
		this.sortIndex = sortIndex;
	}
	public boolean getCover() {
		return cover;
	}
	public void setCover(boolean cover) {
		this.cover = cover;
	}
	public void setExtra(String extra) {
		this.extra = extra;
	}

}
