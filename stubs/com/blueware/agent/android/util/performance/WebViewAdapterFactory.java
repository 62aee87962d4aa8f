// Stand-in for the OneAPM agent's WebViewAdapterFactory: the WebView itself serves as the adapter.
package com.blueware.agent.android.util.performance;

import android.webkit.WebView;

public class WebViewAdapterFactory {
	public static WebView newWebViewAdapter(WebView webView) {
		return webView;
	}
}
