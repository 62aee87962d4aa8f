// Stand-in for Alipay's PayTask: pay(orderInfo) answers "cancelled" unless a test set another answer.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static final String CANCELLED = "resultStatus={6001};result={};memo={}";
	private static String answer = CANCELLED;

	public PayTask(Activity activity) {
	}

	/** For tests: the result string that pay calls give from now on (null restores "cancelled"). */
	public static void setAnswer(String result) {
		answer = result == null ? CANCELLED : result;
	}

	public String pay(String orderInfo) {
		return answer;
	}
}
