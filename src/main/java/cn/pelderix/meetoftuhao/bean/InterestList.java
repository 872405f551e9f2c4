/*
 * One page of interests with the paging state that comes with it: a more-available flag and a
 * lastTime value.
 */
package cn.pelderix.meetoftuhao.bean;

import java.io.Serializable;
import java.util.List;

public class InterestList implements Serializable {

	private boolean hasMore;
	private List<Interest> interests;
	/**
	 * A long time value, not a page number as in TopicList or HomeDynamicList; it reads 0 until
	 * set.
	 */
	private long lastTime;

	public boolean isHasMore() {
		return hasMore;
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	public List<Interest> getInterests() {
		return interests;
	}

	public void setInterests(List<Interest> interests) {
		this.interests = interests;
	}

	public long getLastTime() {
		return lastTime;
	}

	public void setLastTime(long lastTime) {
		this.lastTime = lastTime;
	}
}
