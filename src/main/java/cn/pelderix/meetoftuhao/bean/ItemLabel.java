/*
 * Mutable name and title pair with public fields; title has a getter and a setter, name only a
 * setter.
 */
package cn.pelderix.meetoftuhao.bean;

public class ItemLabel {
	public String name;
	public String title;
	
	public void setName(final String value) {
		this.name = value;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(final String value) {
		this.title = value;
	}
}
