/*
 * Gathers one order's data: an appointment message, the user, an int order id and int codes for
 * pay type, rating, reply state and status.
 */
package cn.pelderix.meetoftuhao.bean;

import java.io.Serializable;

public class OrderInfo implements Serializable {

	private AppointmentMessage message;
	/**
	 * The order id is an int, while most other ids in these types are long, so values above
	 * Integer.MAX_VALUE (2147483647) cannot be held.
	 */
	private int orderId;
	private int payType;
	private int rating;
	private int replyState;
	private int status;
	private User user;

	public AppointmentMessage getMessage() {
		return message;
	}

	public void setMessage(AppointmentMessage message) {
		this.message = message;
	}

	public int getOrderId() {
		return orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public int getPayType() {
		return payType;
	}

	public void setPayType(int payType) {
		this.payType = payType;
	}

	public int getRating() {
		return rating;
	}

	public void setRating(int rating) {
		this.rating = rating;
	}

	public void setReplyState(int replyState) {
		this.replyState = replyState;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}
}
