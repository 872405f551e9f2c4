/*
 * Records one payment: its description, subject, remark, order and trade numbers, an id, a pay
 * type and an outcome flag.
 */
package cn.pelderix.meetoftuhao.bean;

import java.io.Serializable;

public class PayTag implements Serializable {

	private String description;
	/**
	 * orderNo and tradeNo are strings and payId is a long; the three are stored independently and
	 * no link between them is checked.
	 */
	private String orderNo;
	private long payId;
	private int payType;
	private String remark;
	private String subject;
	/**
	 * A boxed Boolean with three states: null before any result is set, then true or false; a test
	 * such as if (getSuccess()) throws NullPointerException while it is null.
	 */
	private Boolean success;
	private String tradeNo;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public long getPayId() {
		return payId;
	}

	public void setPayId(long payId) {
		this.payId = payId;
	}

	public int getPayType() {
		return payType;
	}

	public void setPayType(int payType) {
		this.payType = payType;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public Boolean getSuccess() {
		return success;
	}

	public void setSuccess(Boolean success) {
		this.success = success;
	}

	public String getTradeNo() {
		return tradeNo;
	}

	public void setTradeNo(String tradeNo) {
		this.tradeNo = tradeNo;
	}
}
