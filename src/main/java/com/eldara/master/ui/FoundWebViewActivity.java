/*
 * Shows a web page in a WebView with back, close and retry controls, and can append signed user
 * parameters to the start URL. initViews wires the views, installs the page client through the
 * monitoring instrumentation, configures settings and a script handle, then reads the intent
 * extras and calls loadPage. Signing requests reach the page in two ways: URLs containing
 * "phone:gettoken:" are caught in shouldOverrideUrlLoading and answered through appCallBack, and
 * script "gettoken" calls are answered through the script handle. Both paths go through
 * buildSignedToken. The retry listener, onReceivedError and onPageFinished share errorOccurred and
 * reloadRequested to decide whether to restore the WebView or just update the title.
 */
package com.eldara.master.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldara.log.BcbLogger;
import com.eldara.master.MasterApplication;
import com.eldara.master.R;
import com.blueware.agent.android.instrumentation.webview.WebViewInstrumentation;
import com.blueware.agent.android.util.performance.OneapmWebViewClientApi;
import com.blueware.agent.android.util.performance.OneapmWebViewClientApiImpl;
import com.blueware.agent.android.util.performance.WebViewAdapterFactory;
import com.loopj.android.http.RequestParams;
import com.eldara.master.web.TMJavaScriptCommand;
import com.eldara.master.web.TMJavaScriptControl;
import com.eldara.master.web.TMJavaScriptHandle;
import com.loopj.http.bcb.CMSignUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;

public class FoundWebViewActivity extends BaseActivity {

	private Context context; // 上下文
	private ImageView backButton; // 返回按钮
	private TextView titleView; // 标题
	private String currentUrl; // 保存当前加载的url
	private WebView webView;
	private LinearLayout networkErrorLayout;
	private TextView retryView;
	private boolean errorOccurred = false; // 标识是否出现了错误
	private boolean reloadRequested = false; // 标识是否因为reload或点击重试按钮导致重新加载页面
	private RelativeLayout loadingLayout;
	private ImageView closeButton;
	private String url = "";
	private boolean needSign = false;
	/**
	 * Zero, the default when the extra is absent, makes loadPage URL-decode the final URL before
	 * loading it.
	 */
	private int type = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_found_web_view);
		initViews();
	}

	private void initViews() {
		context = FoundWebViewActivity.this;
		View titleLayout = findViewById(2131492986);
		setTitlePadding(titleLayout);
		backButton = (ImageView) findViewById(R.id.iv_back);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("");
		networkErrorLayout = (LinearLayout) findViewById(R.id.ll_network);
		networkErrorLayout.setVisibility(View.GONE);
		retryView = (TextView) findViewById(R.id.tv_retry);
		closeButton = (ImageView) findViewById(R.id.iv_close_web);
		closeButton.setVisibility(View.VISIBLE);
		closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				closeActivity();
			}
		});
		retryView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Setting reloadRequested and clearing errorOccurred before reload sends the next
				// onPageFinished into its else branch, which shows the WebView that
				// onReceivedError hid.
				reloadRequested = true;
				errorOccurred = false;
				networkErrorLayout.setVisibility(View.GONE);
				webView.reload();
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goBack();
			}
		});

		loadingLayout = (RelativeLayout) findViewById(R.id.loading);
		webView = (WebView) findViewById(R.id.found_content);
		
		WebViewClient viewClient = webViewClient;
		// 通过OneAPM监控设置WebViewClient
		if(webView instanceof WebView){
			WebViewInstrumentation.setWebViewClient((WebView)webView, viewClient);
		}else{
			webView.setWebViewClient(viewClient);
		}
		WebSettings settings = webView.getSettings();
		// JavaScript must be on for the appCallBack answer and for the script bridge to run.
		settings.setJavaScriptEnabled(true);
		settings.setSavePassword(false);
		settings.setSaveFormData(false);
		settings.setSupportZoom(false);
		JsControlBridge control = new JsControlBridge();
		webView.addJavascriptInterface(control, "control");
		// The pages' script bridge: tmControl.invokeNative("tm:jscall:gettoken:" + Base64 JSON of
		// the arguments) is answered as the phone:gettoken: hook is, through TMAPP.mInCallBack.
		new TMJavaScriptControl(webView).setJavaScriptHandle(new TMJavaScriptHandle() {
			@Override
			public void javaScriptMethodCall(TMJavaScriptCommand command) {
				// Only "gettoken" with a data object is answered; any other method gets no
				// callback from this handle.
				if ("gettoken".equals(command.methodName) && command.data != null) {
					// The JSON arguments are rebuilt into the same text a hooked URL carries, so
					// buildSignedToken parses both the same way; {"a":"1"} becomes
					// "phone:gettoken:a=1&", and split drops the empty piece after the trailing
					// '&'.
					StringBuilder args = new StringBuilder("phone:gettoken:");
					for (Iterator<String> keys = command.data.keys(); keys.hasNext(); ) {
						String key = keys.next();
						args.append(key).append('=').append(command.data.optString(key)).append('&');
					}
					try {
						// A null token leaves the key out, because org.json's put with a null
						// value removes the mapping.
						command.sendData = new JSONObject().put("token", buildSignedToken(args.toString()));
					} catch (JSONException e) {
						BcbLogger.debug("", e);
					}
					// The callback is sent even when building sendData failed.
					command.sendCallBack();
				}
			}
		});
		//支持h5调试
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
				&& (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {  
			WebView.setWebContentsDebuggingEnabled(true);
		}
		
		webView.getSettings().setDomStorageEnabled(true);
		// 1024 * 1024 * 8 gives an 8,388,608-byte application cache limit.
		webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
		String appCachePath = context.getCacheDir().getAbsolutePath();
		webView.getSettings().setAppCachePath(appCachePath);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setAppCacheEnabled(true);

		settings.setUseWideViewPort(true);
		settings.setBuiltInZoomControls(false);
		settings.setDisplayZoomControls(false);
		settings.setDatabaseEnabled(true);
		url = getIntent().getStringExtra("url");
		type = getIntent().getIntExtra("type", 0);
		needSign = getIntent().getBooleanExtra("needSign", false);
		loadPage(url, needSign);
	}

	private WebViewClient webViewClient = new WebViewClient() {
		// Created lazily by whichever of shouldOverrideUrlLoading or onPageFinished runs first,
		// then reused.
		private OneapmWebViewClientApi app;

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean b = true;
			
			if(app == null){
				app = OneapmWebViewClientApiImpl.newApi(WebViewAdapterFactory.newWebViewAdapter(view));
			}
			// The monitoring API gets the URL first; if it reports the URL as processed, b stays
			// true and none of the local handling runs.
			boolean processed = app.shouldOverrideUrlLoading(WebViewAdapterFactory.newWebViewAdapter(view), url);
			if(!processed){
				// contains rather than startsWith, so the hook is matched anywhere in the URL;
				// String.valueOf turns a null token into the text "null".
				if (url.contains("phone:gettoken:")) {
					try {
						String token = buildSignedToken(url);
						// Escaped, so a quote or backslash in the arguments stays inside the string.
						String jsUrl = "javascript:appCallBack('" + String.valueOf(token).replace("\\", "\\\\").replace("'", "\\'") + "')";
						view.loadUrl(jsUrl);
					} catch (Exception e) {
						BcbLogger.debug("", e);
					}
				} else {
					// These URLs go to an external app, and true is returned so the WebView does
					// not load them. If no app can handle them, the error is only logged.
					if(url.startsWith("mqqtribe://")) {
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(url));
						try {
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							BcbLogger.debug("", e);
						}
						return true;
					}
					currentUrl = url;
					Log.d("loadUrl(url)", url);
					// The default client returns false here, so the WebView loads the URL itself
					// after currentUrl is recorded.
					b =  super.shouldOverrideUrlLoading(view, url);
				}
			}
			return b;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if(app == null){
				app = OneapmWebViewClientApiImpl.newApi(WebViewAdapterFactory.newWebViewAdapter(view));
			}
			app.onPageFinished(WebViewAdapterFactory.newWebViewAdapter(view), url);
			loadingLayout.setVisibility(View.GONE);
			// Normal loads and failed loads update the title. After an error the WebView stays
			// hidden until retry. A successful retry instead shows the WebView again and clears
			// both flags.
			if (!reloadRequested || errorOccurred) {
				titleView.setText(view.getTitle());
				super.onPageFinished(view, url);
			} else {
				webView.setVisibility(View.VISIBLE);
				reloadRequested = false;
				errorOccurred = false;
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			loadingLayout.setVisibility(View.VISIBLE);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// errorOccurred stays set until the retry button clears it.
			errorOccurred = true;
			webView.setVisibility(View.GONE);
			networkErrorLayout.setVisibility(View.VISIBLE);
		};
	};

	/**
	 * Takes the text after the first "phone:gettoken:" and splits it on '&'. Each piece is split
	 * at its first '='; pieces without one are skipped, and later duplicate keys overwrite earlier
	 * ones. For example, "phone:gettoken:a=1&b" yields {a=1}. The map is then signed, the
	 * signature is added under "token", and the map is serialised through RequestParams. Returns
	 * null when there are no pairs or the signature is empty. Callers make sure the prefix is
	 * present; without it, indexOf's -1 would start the substring at index 14.
	 */
	private String buildSignedToken(final String oriUrl) {
		String str = null;
		String key = "phone:gettoken:";
		String oriArgs = oriUrl.substring(oriUrl.indexOf(key) + key.length());
		HashMap<String, String> argMap = new HashMap<String, String>();

		String[] keyValue = oriArgs.split("&");
		for (int i = 0; i < keyValue.length; i++) {
			try {
				int idx = keyValue[i].indexOf("=");
				if (-1 != idx) {
					argMap.put(keyValue[i].substring(0, idx),
							keyValue[i].substring(idx + 1));
				}
			} catch (Exception e) {
				BcbLogger.debug("", e);
			}
		}

		// Signing happens only when at least one key/value pair was parsed.
		if (null != argMap && 1 <= argMap.size()) {
			// 做签名
			String sign = CMSignUtils.signWithToken(argMap,
					"TOKEN_SECRET_PLACEHOLDER");
			if (!TextUtils.isEmpty(sign)) {
				argMap.put("token", sign);
				RequestParams params = new RequestParams(argMap);
				str = params.toString();
			}
		}
		return str;
	}

	class JsControlBridge {
	}

	@Override
	public void onBackPressed() {
		goBack();
	}
	
	/**
	 * 后退一步
	 */
	public void goBack() {
		// Steps back through page history first, and closes the screen only when there is no
		// history left.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			closeActivity();
		}
	}
	
	private void closeActivity() {
		finish();
	}

	/**
	 * When signing, the parameters are userid, unionid "app", time in Unix seconds, and sign. sign
	 * is the MD5 hex of time, then "app", then the user id, then a fixed suffix, so time "T" and
	 * uid "U" give md5Hex("TappU" + suffix).
	 */
	private void loadPage(String url, boolean shouldSign) {
		// 签名和未签名分别处理
		if (shouldSign) {
			HashMap<String, String> param = new HashMap<String, String>();
			String timestamp = System.currentTimeMillis() / 1000L + "";
			param.put("userid", MasterApplication.getUser(context).getUid());
			param.put("unionid", "app");
			param.put("time", timestamp);

			String temp = timestamp + "app"
					+ MasterApplication.getUser(context).getUid()
					+ "SIGN_SALT_PLACEHOLDER";
			String sign = md5Hex(temp);
			if (TextUtils.isEmpty(sign)) {
				// If hashing failed, nothing is loaded and the page stays blank.
				return;
			}
			param.put("sign", sign);
			RequestParams params = new RequestParams(param);
			// The parameter string is appended directly after url, and no separator is added here.
			currentUrl = url + params.toString();
		} else {
			currentUrl = url;
		}
		try{
			// The whole URL is decoded, signed parameters included; if decoding throws, the
			// undecoded value is loaded.
			if(type == 0){
				currentUrl = URLDecoder.decode(currentUrl,"utf-8");
			}
		} catch (Exception e) {
			BcbLogger.debug("", e);
		}

		webView.loadUrl(currentUrl);
	}

	/**
	 * Returns null on any exception, which loadPage treats the same as an empty signature.
	 */
	private static String md5Hex(String str) {
		MessageDigest md5;
		try {
			md5 = MessageDigest.getInstance("MD5");
			byte[] bytes = md5.digest(str.getBytes("UTF-8"));
			return hex(bytes);
		} catch (Exception e) {
			return null;
		}
	}

	private static String hex(byte[] array) {
		StringBuilder sb = new StringBuilder(array.length * 2);
		// OR-ing 0x100 forces three hex digits, so substring(1, 3) keeps a leading zero: byte 0x0A
		// becomes 0x10A, then "10a", then "0a".
		for (byte b : array)
			sb.append(Integer.toHexString((b & 0xFF) | 0x100).substring(1, 3));
		return sb.toString();
	}

}
