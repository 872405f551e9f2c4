// Stand-in for the Alipay SDK (billing, not served): an H5 pay result; a() is the page to go back to.
package com.alipay.sdk.util;

public class H5PayResultModel {

	private final String returnUrl;

	public H5PayResultModel(String returnUrl) {
		this.returnUrl = returnUrl;
	}

	public String a() {
		return returnUrl;
	}
}
