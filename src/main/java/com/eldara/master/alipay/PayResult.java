/*
 * Splits an Alipay pay-result string on semicolons and keeps the braced value of each key it
 * knows. Unknown parts are skipped, and a field whose key never appears stays null, as do all
 * three when the input is empty.
 */
package com.eldara.master.alipay;

import android.text.TextUtils;

/**
 * Alipay's pay result, the text "resultStatus={9000};result={...};memo={...}".
 */
public class PayResult {
	private String resultStatus;
	private String result;
	private String memo;

	public PayResult(String resultInfo) {
		if (TextUtils.isEmpty(resultInfo)) {
			return;
		}
		for (String part : resultInfo.split(";")) {
			// resultStatus has to be tested before result: "resultStatus" also starts with
			// "result" and would otherwise fill the wrong field.
			if (part.startsWith("resultStatus")) {
				resultStatus = value(part);
			} else if (part.startsWith("result")) {
				result = value(part);
			} else if (part.startsWith("memo")) {
				memo = value(part);
			}
		}
	}

	private static String value(String part) {
		// For "memo={ok}" start is 4, so the value runs from index 6 up to the closing brace,
		// giving "ok". A part with no "={" or no closing brace gives an empty string.
		int start = part.indexOf("={");
		return start < 0 || !part.endsWith("}") ? "" : part.substring(start + 2, part.length() - 1);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}

	public String getMemo() {
		return memo;
	}
}
