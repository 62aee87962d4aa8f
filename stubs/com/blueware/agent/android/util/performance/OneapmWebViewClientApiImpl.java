// Stand-in for the OneAPM agent's OneapmWebViewClientApiImpl: consumes no URL and records nothing.
package com.blueware.agent.android.util.performance;

import android.webkit.WebView;

public class OneapmWebViewClientApiImpl implements OneapmWebViewClientApi {
	public static OneapmWebViewClientApi newApi(WebView adapter) {
		return new OneapmWebViewClientApiImpl();
	}

	public boolean shouldOverrideUrlLoading(WebView adapter, String url) {
		return false;
	}

	public void onPageFinished(WebView adapter, String url) {
	}
}
