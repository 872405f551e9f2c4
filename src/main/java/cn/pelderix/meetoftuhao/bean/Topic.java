/*
 * One topic with content, image, name, an int type and a boxed Long id.
 */
package cn.pelderix.meetoftuhao.bean;

import java.io.Serializable;

public class Topic implements Serializable {

	private String content;
	/**
	 * The id is a Long and may be null, unlike the primitive long id in Topics; compare two ids
	 * with equals, because == on Long compares references outside the small cached range.
	 */
	private Long id;
	private String image;
	private String name;
	private int type;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
