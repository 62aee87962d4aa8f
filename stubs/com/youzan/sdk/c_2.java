// Stand-in for the obfuscated Youzan web SDK's browser builder: a(client) sets the WebView's client; the handlers added
// to the browser of the page opened last get the page's WeChat pay event, as a run or test hands it to pay(data).
package com.youzan.sdk;

import android.app.Activity;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

public class c_2 {
	private static c_2 page;
	private final Activity activity;
	private final WebView webView;
	private final List<com.youzan.sdk.web.b.b_2> handlers = new ArrayList<>();

	private c_2(Activity activity, WebView webView) {
		this.activity = activity;
		this.webView = webView;
	}

	public static c_2 a(Activity activity, WebView webView) {
		return page = new c_2(activity, webView);
	}

	public c_2 a(com.youzan.sdk.web.plugin.b_2 client) {
		webView.setWebViewClient(client);
		return this;
	}

	/** create */
	public c_2 a() {
		return this;
	}

	/** Adds an event handler, kept for the page's events. */
	public c_2 a(com.youzan.sdk.web.b.b_2 handler) {
		handlers.add(handler);
		return this;
	}

	/** The page asks to pay with WeChat: each handler added for it gets the event, with the page's activity as host. */
	public static void pay(com.youzan.sdk.c.a.a_2 data) {
		if (page == null) return;
		Activity host = page.activity;
		for (com.youzan.sdk.web.b.b_2 handler : page.handlers) handler.a(() -> host, data);
	}
}
