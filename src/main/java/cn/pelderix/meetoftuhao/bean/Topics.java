/*
 * Describes a topic collection with a name, title, description and two long ids.
 */
package cn.pelderix.meetoftuhao.bean;

import java.io.Serializable;

public class Topics implements Serializable {

	private String description;
	private long id;
	private String name;
	private String title;
	/**
	 * id and topicsId are separate long fields, both 0 until set; no method relates them, so
	 * lookups must state which one they use.
	 */
	private long topicsId;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getTopicsId() {
		return topicsId;
	}

	public void setTopicsId(long topicsId) {
		this.topicsId = topicsId;
	}
}
