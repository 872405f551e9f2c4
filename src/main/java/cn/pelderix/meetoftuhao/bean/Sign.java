/*
 * One sign entry with a double amount, an int count, a name and a remark.
 */
package cn.pelderix.meetoftuhao.bean;

import java.io.Serializable;

public class Sign implements Serializable {

	/**
	 * The amount is a double, so decimal values such as 0.1 are held only approximately, and sums
	 * of many amounts can drift.
	 */
	private double amount;
	private int count;
	private String name;
	private String remark;

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
