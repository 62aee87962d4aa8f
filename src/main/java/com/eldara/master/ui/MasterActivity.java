/*
 * Shows a web page whose address comes from the "url" intent extra, with the page title copied
 * into the header once loading finishes. The WebViewClient is installed through the performance
 * agent's instrumentation. Its callbacks first pass each event to the agent API, then handle it
 * locally: links load in the same view and "tel:" links open a call dialog. The activity also
 * listens to StringNotifier between onCreate and onDestroy to show a logout dialog.
 */
package com.eldara.master.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldara.master.R;
import com.eldara.master.common.DialogUtils;
import com.eldara.master.manager.StringNotifier;
import com.blueware.agent.android.instrumentation.webview.WebViewInstrumentation;
import com.blueware.agent.android.util.performance.OneapmWebViewClientApi;
import com.blueware.agent.android.util.performance.OneapmWebViewClientApiImpl;
import com.blueware.agent.android.util.performance.WebViewAdapterFactory;

@SuppressLint("SetJavaScriptEnabled")
public class MasterActivity extends BaseActivity implements View.OnClickListener, StringNotifier.StringListener {
    private WebView webView;
    private ImageView backButton;
    private RelativeLayout progressRow;
    private TextView titleView;
    /**
     * Kept so the anonymous WebViewClient can pass this activity to the call dialog.
     */
    private Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        String url = getIntent().getStringExtra("url");
        progressRow = (RelativeLayout) findViewById(R.id.rl_progress);
        titleView = (TextView) findViewById(R.id.tv_title);
        backButton = (ImageView) findViewById(R.id.iv_left);
        backButton.setOnClickListener(this);
        View titleRow = findViewById(R.id.rl_title);
        setTitlePadding(titleRow);
        StringNotifier.getInstance().addListener(this);
        webView = (WebView) findViewById(R.id.wv_content);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        WebViewInstrumentation.setWebViewClient(webView, new WebViewClient() {
            // Created lazily by whichever callback runs first, since either one may be the first
            // to need it.
            private OneapmWebViewClientApi api;

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (api == null) {
                    api = OneapmWebViewClientApiImpl.newApi(WebViewAdapterFactory.newWebViewAdapter(view));
                }
                // If the agent consumes the URL, nothing else happens. Otherwise returning true
                // here as well keeps every link inside this view instead of handing it to another
                // app.
                if (api.shouldOverrideUrlLoading(WebViewAdapterFactory.newWebViewAdapter(view), url)) {
                    return true;
                }
                else {
                    // phone links open the call dialog instead of loading in the page
                    if (url.startsWith("tel:")) {
                        // Drops the four-character "tel:" prefix, so "tel:12345" passes "12345" to
                        // the dialog.
                        DialogUtils.showCallDialog(url.substring(4, url.length()), context);
                    }
                    else {
                        view.loadUrl(url);
                    }
                    return true;
                }
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                if (api == null) {
                    api = OneapmWebViewClientApiImpl.newApi(WebViewAdapterFactory.newWebViewAdapter(webView));
                }
                api.onPageFinished(WebViewAdapterFactory.newWebViewAdapter(webView), url);
                // Hides the progress row shown right after the initial loadUrl. Each finished page
                // also replaces the header title with that page's title.
                progressRow.setVisibility(View.GONE);
                String title = webView.getTitle();
                titleView.setText(title);
            }
        });
        webView.loadUrl(url);
        progressRow.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onValueChanged(String creator) {
        DialogUtils.showLogoutDialog(creator, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        StringNotifier.getInstance().removeListener(this);
    }
}
