/*
 * Loads the "url" extra in a WebView with JavaScript and DOM storage on, showing a progress layout
 * until the page finishes and then showing its title. Both the hardware back key and the title-bar
 * back button step back through page history before closing. While the screen is alive it listens
 * to StringNotifier and shows a logout dialog with any value it receives. initViews, initData and
 * finishPage are overridable, so subclasses can change the setup or the close step.
 */
package com.eldara.master.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.eldara.master.R;
import com.eldara.master.common.DialogUtils;
import com.eldara.master.manager.StringNotifier;

/**
 * Shows the web page given as the "url" extra, with the page title in the title bar.
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener, StringNotifier.StringListener {

	protected WebView webView;
	protected View progressLayout;
	protected TextView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		// Registered before the views exist; onDestroy removes the listener so the notifier does
		// not hold the finished screen.
		StringNotifier.getInstance().addListener(this);
		initViews();
		initData();
	}

	protected void initViews() {
		setTitlePadding(findViewById(R.id.rl_title));
		titleView = (TextView) findViewById(R.id.tv_title);
		progressLayout = findViewById(R.id.rl_progress);
		findViewById(R.id.iv_left).setOnClickListener(this);
		webView = (WebView) findViewById(R.id.wv_content);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				progressLayout.setVisibility(View.GONE);
				titleView.setText(view.getTitle());
			}
		});
	}

	public void initData() {
		// initViews must run first, because this method uses progressLayout and webView.
		progressLayout.setVisibility(View.VISIBLE);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	/**
	 * Back steps through the page history; the screen closes when there is none left.
	 */
	public void goBack() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finishPage();
		}
	}

	protected void finishPage() {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			// Returning true consumes the back key, so the default finish does not run.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_left) {
			goBack();
		}
	}

	@Override
	public void onValueChanged(String value) {
		DialogUtils.showLogoutDialog(value, this);
	}

	@Override
	protected void onDestroy() {
		StringNotifier.getInstance().removeListener(this);
		super.onDestroy();
	}
}
