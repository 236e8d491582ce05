/*
 * Stand-in for the Alipay SDK's PayTask. Alipay is a payment service whose SDK is not served as a
 * plain jar, so this tree carries only what the app calls. It answers unpaid (6001, cancelled)
 * unless a test sets another answer.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Pays a signed Alipay order. Called off the UI thread; the answer holds "resultStatus"
 * ("9000" paid, "6001" cancelled).
 */
public class PayTask {

	private static volatile String resultStatus = "6001";

	public PayTask(Activity activity) {
	}

	/**
	 * For tests only: the resultStatus every later pay answers. Nothing in the app calls it.
	 */
	public static void setResultStatusForTest(String status) {
		resultStatus = status;
	}

	/**
	 * orderInfo is ignored; unlike Alipay's, nothing is paid.
	 */
	public Map<String, String> pay(String orderInfo, boolean isShowPayLoading) {
		Map<String, String> result = new HashMap<String, String>();
		result.put("resultStatus", resultStatus);
		return result;
	}
}
