/*
 * One titled section of longer content with an integer start ratio and end ratio.
 */
package cn.pelderix.meetoftuhao.bean;

import java.io.Serializable;

public class LongContentSection implements Serializable {

	private String content;
	/**
	 * The two ratios are plain ints set independently; nothing keeps startRatio at or below
	 * endRatio, so code using them as a range must check the order itself.
	 */
	private int endRatio;
	private int startRatio;
	private String title;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getEndRatio() {
		return endRatio;
	}

	public void setEndRatio(int endRatio) {
		this.endRatio = endRatio;
	}

	public int getStartRatio() {
		return startRatio;
	}

	public void setStartRatio(int startRatio) {
		this.startRatio = startRatio;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
