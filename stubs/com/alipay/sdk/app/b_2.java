// Stand-in for the obfuscated Alipay PayTask: a(orderInfo) = pay; answers "cancelled" unless a test set another answer.
package com.alipay.sdk.app;

import android.app.Activity;

public class b_2 {
	private static final String CANCELLED = "resultStatus={6001};result={};memo={}";
	private static String answer = CANCELLED;

	public b_2(Activity activity) {
	}

	/** For tests: the result string that pay calls give from now on (null restores "cancelled"). */
	public static void setAnswer(String result) {
		answer = result == null ? CANCELLED : result;
	}

	public String a(String orderInfo) {
		return answer;
	}
}
