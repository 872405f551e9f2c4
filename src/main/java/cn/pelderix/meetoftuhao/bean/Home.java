/*
 * Holds the pieces of one home-screen payload: an ad list with an audience number, a page of
 * dynamics, a notice and a topic list. Each field is read and written through plain accessors with
 * no checks. Any reference left unset reads back as null, and adAudience reads 0.
 */
package cn.pelderix.meetoftuhao.bean;

import java.io.Serializable;
import java.util.List;

public class Home implements Serializable {

	private int adAudience;
	private List<Ad> ads;
	private HomeDynamicList dynamicList;
	private Notice notice;
	private List<Topic> topics;

	public int getAdAudience() {
		return adAudience;
	}

	public void setAdAudience(int adAudience) {
		this.adAudience = adAudience;
	}

	public List<Ad> getAds() {
		return ads;
	}

	public void setAds(List<Ad> ads) {
		this.ads = ads;
	}

	public HomeDynamicList getDynamicList() {
		return dynamicList;
	}

	public void setDynamicList(HomeDynamicList dynamicList) {
		this.dynamicList = dynamicList;
	}

	public Notice getNotice() {
		return notice;
	}

	public void setNotice(Notice notice) {
		this.notice = notice;
	}

	public List<Topic> getTopics() {
		return topics;
	}

	public void setTopics(List<Topic> topics) {
		this.topics = topics;
	}

	/**
	 * Nested notice with a numeric type, a url and display text. The type is an int with no range
	 * check, so any value is kept as given.
	 */
	public static class Notice implements Serializable {

		private int type;
		private String url;
		private String text;

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}
	}
}
