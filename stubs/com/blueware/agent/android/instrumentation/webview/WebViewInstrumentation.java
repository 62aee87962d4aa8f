// Stand-in for the OneAPM agent's WebViewInstrumentation: sets the client directly.
package com.blueware.agent.android.instrumentation.webview;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewInstrumentation {
	public static void setWebViewClient(WebView webView, WebViewClient client) {
		webView.setWebViewClient(client);
	}
}
