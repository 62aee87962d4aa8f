// Stand-in for the obfuscated Youzan web SDK's browser builder: a(client) sets the WebView's client; handlers are never called.
package com.youzan.sdk;

import android.app.Activity;
import android.webkit.WebView;

public class c_2 {
	private final WebView webView;

	private c_2(WebView webView) {
		this.webView = webView;
	}

	public static c_2 a(Activity activity, WebView webView) {
		return new c_2(webView);
	}

	public c_2 a(com.youzan.sdk.web.plugin.b_2 client) {
		webView.setWebViewClient(client);
		return this;
	}

	/** create */
	public c_2 a() {
		return this;
	}

	/** Adds an event handler; no Youzan page sends events here. */
	public c_2 a(com.youzan.sdk.web.b.b_2 handler) {
		return this;
	}
}
