/*
 * Serializable bean grouping VIP data: one cash coupon and three lists of phone bill names,
 * privileges and VIP tags, each with a plain getter and setter.
 */
package cn.pelderix.meetoftuhao.bean;

import java.io.Serializable;
import java.util.List;

public class Vip implements Serializable {

	/**
	 * JsonBeanParser.parseVip leaves this null when the response has no coupon object, but always
	 * sets the three lists below, possibly empty.
	 */
	private UserCashCoupon cashCoupon;
	private List<PhoneBillName> phoneBills;
	private List<Privileges> privileges;
	private List<VipTag> vipTags;

	public UserCashCoupon getCashCoupon() {
		return cashCoupon;
	}

	public void setCashCoupon(UserCashCoupon cashCoupon) {
		this.cashCoupon = cashCoupon;
	}

	public List<PhoneBillName> getPhoneBills() {
		return phoneBills;
	}

	public void setPhoneBills(List<PhoneBillName> phoneBills) {
		this.phoneBills = phoneBills;
	}

	public List<Privileges> getPrivileges() {
		return privileges;
	}

	public void setPrivileges(List<Privileges> privileges) {
		this.privileges = privileges;
	}

	public List<VipTag> getVipTags() {
		return vipTags;
	}

	public void setVipTags(List<VipTag> vipTags) {
		this.vipTags = vipTags;
	}
}
