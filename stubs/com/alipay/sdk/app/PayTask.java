// Stand-in for the Alipay SDK (billing, not served): answers unpaid; only a test's call to answerPaidForTest makes it answer paid.
package com.alipay.sdk.app;

import android.app.Activity;

import com.alipay.sdk.util.H5PayResultModel;

public class PayTask {

	// the user-cancelled status: read as not paid
	static final String UNPAID = "resultStatus={6001};memo={};result={}";

	private static String paidResult;
	private static String paidReturnUrl;

	/** Tests only: pay answers result and H5 pay goes back to returnUrl; a null result restores unpaid. */
	public static void answerPaidForTest(String result, String returnUrl) {
		paidResult = result;
		paidReturnUrl = returnUrl;
	}

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo, boolean showLoading) {
		return paidResult != null ? paidResult : UNPAID;
	}

	// unpaid: nothing is intercepted, the page loads the url itself
	public boolean payInterceptorWithUrl(String url, boolean showLoading, H5PayCallback callback) {
		if (paidResult == null) {
			return false;
		}
		callback.onPayResult(new H5PayResultModel(paidReturnUrl));
		return true;
	}
}
