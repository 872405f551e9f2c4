/*
 * A theme with a title, subtitle and description plus a page of hot places held in a PageList from
 * frame.base.bean.
 */
package cn.pelderix.meetoftuhao.bean;

import frame.base.bean.PageList;

import java.io.Serializable;

public class SingleTheme implements Serializable {

	private String description;
	/**
	 * Typed as PageList parameterized with HotPlace, and stored by reference exactly as passed to
	 * setPlaces.
	 */
	private PageList<HotPlace> places;
	private String subtitle;
	private String title;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public PageList<HotPlace> getPlaces() {
		return places;
	}

	public void setPlaces(PageList<HotPlace> places) {
		this.places = places;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
