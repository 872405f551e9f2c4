/*
 * Holds one reviewer string, stored as given and null until set.
 */
package cn.pelderix.meetoftuhao.bean;

import java.io.Serializable;

public class ReviewInfo implements Serializable {

	private String reviewer;

	public String getReviewer() {
		return reviewer;
	}

	public void setReviewer(String reviewer) {
		this.reviewer = reviewer;
	}
}
