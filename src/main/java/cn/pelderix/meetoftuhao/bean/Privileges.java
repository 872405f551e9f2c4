/*
 * A titled privilege block with a description and a list of item strings.
 */
package cn.pelderix.meetoftuhao.bean;

import java.io.Serializable;
import java.util.List;

public class Privileges implements Serializable {

	private String description;
	/**
	 * The items list is stored by reference, so a caller that keeps the list it passed in can
	 * still change what getItems returns.
	 */
	private List<String> items;
	private String title;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List<String> getItems() {
		return items;
	}

	public void setItems(List<String> items) {
		this.items = items;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
