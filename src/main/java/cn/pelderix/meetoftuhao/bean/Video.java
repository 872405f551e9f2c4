/*
 * Serializable video bean holding a favorite flag, a sort order and a title; only the title can be
 * both read and written through accessors.
 */
package cn.pelderix.meetoftuhao.bean;

import java.io.Serializable;

public class Video implements Serializable {

	private boolean favorite;
	private int sortOrder;
	private String title;

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
