/*
 * Serializable bean for one entry of the list that JsonBeanParser.parseWantGoList builds: address,
 * city and remark text plus a numeric id, each with a plain getter and setter.
 */
package cn.pelderix.meetoftuhao.bean;

import java.io.Serializable;

public class WantGo implements Serializable {

	private String address;
	private String city;
	private String remark;
	private long wantGoId;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public long getWantGoId() {
		return wantGoId;
	}

	public void setWantGoId(long wantGoId) {
		this.wantGoId = wantGoId;
	}
}
