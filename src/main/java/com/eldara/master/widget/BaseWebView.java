/*
 * A WebView that turns on JavaScript, DOM storage, zoom and a wide viewport as it is built. Its
 * only constructor takes an AttributeSet, as used when inflating from a layout.
 */
package com.eldara.master.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class BaseWebView extends WebView {
    public BaseWebView(Context context, AttributeSet att) {
        super(context, att);
        initSettings();
    }

    private void initSettings(){
        WebSettings webSettings = this.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        //设置为true就可以为WebView提供推荐的“视口”，通常是网页的布局宽度
        //如果网页不包含viewport标签，或者没有指定宽度，就使用这个布局宽度
        webSettings.setUseWideViewPort(true);
        // Built-in controls add pinch zooming, which takes effect only because setSupportZoom is
        // true.
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDomStorageEnabled(true);
    }


}
