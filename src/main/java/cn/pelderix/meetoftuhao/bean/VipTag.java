/*
 * Serializable bean for one VIP tag entry, filled field by field by JsonBeanParser.parseVip; every
 * field has a plain getter and setter with no checks or conversion.
 */
package cn.pelderix.meetoftuhao.bean;

import java.io.Serializable;

public class VipTag implements Serializable {

	private String buyText;
	private String desc;
	/**
	 * The parser fills this with optDouble, so a missing key leaves NaN here rather than 0; price
	 * behaves the same way.
	 */
	private double discount;
	private int labelFlag;
	private String labelText;
	private int labelType;
	private double price;
	/**
	 * Kept as the raw text from the response; neither this class nor the parser turns it into a
	 * date.
	 */
	private String startDate;
	private int state;
	private String tagName;
	private int tagType;
	private String typeDesc;
	/**
	 * Unlike price, this is text read with optString, so a missing key gives an empty string
	 * rather than a number.
	 */
	private String unitPrice;
	/**
	 * Read with optLong, so a missing or non-numeric value becomes 0.
	 */
	private long vipTagId;

	public String getBuyText() {
		return buyText;
	}

	public void setBuyText(String buyText) {
		this.buyText = buyText;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public double getDiscount() {
		return discount;
	}

	public void setDiscount(double discount) {
		this.discount = discount;
	}

	public int getLabelFlag() {
		return labelFlag;
	}

	public void setLabelFlag(int labelFlag) {
		this.labelFlag = labelFlag;
	}

	public String getLabelText() {
		return labelText;
	}

	public void setLabelText(String labelText) {
		this.labelText = labelText;
	}

	public int getLabelType() {
		return labelType;
	}

	public void setLabelType(int labelType) {
		this.labelType = labelType;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public int getTagType() {
		return tagType;
	}

	public void setTagType(int tagType) {
		this.tagType = tagType;
	}

	public String getTypeDesc() {
		return typeDesc;
	}

	public void setTypeDesc(String typeDesc) {
		this.typeDesc = typeDesc;
	}

	public String getUnitPrice() {
		return unitPrice;
	}

	public void setUnitPrice(String unitPrice) {
		this.unitPrice = unitPrice;
	}

	public long getVipTagId() {
		return vipTagId;
	}

	public void setVipTagId(long vipTagId) {
		this.vipTagId = vipTagId;
	}
}
