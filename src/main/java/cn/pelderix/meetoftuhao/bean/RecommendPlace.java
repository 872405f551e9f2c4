/*
 * A place name with a recommended flag and a region string.
 */
package cn.pelderix.meetoftuhao.bean;

import java.io.Serializable;

public class RecommendPlace implements Serializable {

	private String name;
	/**
	 * recommended starts false, and setRecommended is the only method here that changes it.
	 */
	private boolean recommended;
	private String region;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isRecommended() {
		return recommended;
	}

	public void setRecommended(boolean recommended) {
		this.recommended = recommended;
	}

	public String getRegion() {
		return region;
	}
}
