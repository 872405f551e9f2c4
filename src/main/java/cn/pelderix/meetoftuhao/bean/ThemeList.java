/*
 * One batch of date themes with a more-available flag and a total count.
 */
package cn.pelderix.meetoftuhao.bean;

import java.io.Serializable;
import java.util.List;

public class ThemeList implements Serializable {

	private boolean hasMore;
	private List<DateTheme> themes;
	/**
	 * total is set apart from the list, so it need not equal themes.size(); for example, a batch
	 * of 10 themes can carry a total of 35.
	 */
	private int total;

	public boolean isHasMore() {
		return hasMore;
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	public List<DateTheme> getThemes() {
		return themes;
	}

	public void setThemes(List<DateTheme> themes) {
		this.themes = themes;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}
