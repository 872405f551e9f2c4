/*
 * Holds a sign state code and a flag marking whether the entry is today's.
 */
package cn.pelderix.meetoftuhao.bean;

import java.io.Serializable;

public class SignLog implements Serializable {

	private int signState;
	private boolean today;

	public int getSignState() {
		return signState;
	}

	/**
	 * Returns the same signState field as getSignState, so the two getters always agree.
	 */
	public int getSignStatus() {
		return signState;
	}

	public void setSignState(int signState) {
		this.signState = signState;
	}

	public boolean isToday() {
		return today;
	}

	public void setToday(boolean today) {
		this.today = today;
	}
}
