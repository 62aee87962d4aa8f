// Stand-in for iFlytek MSC's RecognizerResult.
package com.iflytek.cloud;

public class RecognizerResult {
	private final String json;

	RecognizerResult(String json) {
		this.json = json;
	}

	public String getResultString() {
		return json;
	}
}
