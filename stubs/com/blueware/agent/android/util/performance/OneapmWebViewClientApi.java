// Stand-in for the OneAPM agent's OneapmWebViewClientApi.
package com.blueware.agent.android.util.performance;

import android.webkit.WebView;

public interface OneapmWebViewClientApi {
	boolean shouldOverrideUrlLoading(WebView adapter, String url);

	void onPageFinished(WebView adapter, String url);
}
