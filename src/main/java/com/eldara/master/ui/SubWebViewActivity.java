/*
 * Opens a web page in the inherited webView after building a signed query from a WebRequest passed
 * in the intent. initData adds app-wide values, signs the parameters with SignUtils, attaches a
 * TitleWebViewClient and a WeChatPayHandler to the youzan browser wrapper and loads the URL. The
 * page title fills the title bar when loading finishes, and pay data from the page is copied into
 * a WeChat PayReq and sent through the WeChat SDK.
 */
package com.eldara.master.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.eldara.master.MasterApplication;
import com.eldara.master.common.SignUtils;
import com.eldara.master.common.WebRequest;
import com.eldara.master.model.UserBean;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.youzan.sdk.c_2;
import com.youzan.sdk.f_2;

import java.util.HashMap;
import java.util.Map;

public class SubWebViewActivity extends WebViewActivity
{
    private UserBean user;
    @Override
    protected void initViews() {
        super.initViews();
    }

    @Override
    public void  initData(){
        user = MasterApplication.getUser(this);
        Intent i = getIntent();
        WebRequest request = (WebRequest) i.getSerializableExtra("request");
        // The request extra must be present with a url entry; url is removed so it is neither
        // signed nor repeated in the query.
        Map map = request.getMap();
        String url = (String)map.get("url");
        map.remove("url");
        // These values overwrite any same-named keys from the request.
        map.put("uid", MasterApplication.uid);
        map.put("lng", MasterApplication.lng);
        map.put("lat", MasterApplication.lat);
        map.put("imei", MasterApplication.imei);
        map.put("channel", MasterApplication.channel);
        map.put("source", "android");
        // The token is signed over a copy of every other parameter and then added to that copy, so
        // it is not part of its own input.
        Map el = new HashMap(map);
        String token = SignUtils.buildSign(el);
        el.put("token", token);
        RequestParams params = new RequestParams(el);


        c_2 youzanBrowser = c_2.a(this, webView);
        youzanBrowser.a(new TitleWebViewClient()).a().a(new WeChatPayHandler());

        // RequestParams renders the parameters as an encoded query string; since ? is always
        // appended, the URL must not already carry a query.
        webView.loadUrl(url + "?" + params);




    }

    public class TitleWebViewClient extends com.youzan.sdk.web.plugin.b_2
    {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressLayout.setVisibility(View.GONE);
            String title = view.getTitle();
            titleView.setText(title);
        }
    }

    public class WeChatPayHandler extends com.youzan.sdk.web.b.b_2 {



        private IWXAPI wxApi;

        @Override
        public void a(com.youzan.sdk.web.a.b_2 activityHostProxy, com.youzan.sdk.c.a.a_2 payData) {

            payWithWeChat(activityHostProxy.a(), payData);
        }


        /**
         * 构建请求并发送给微信
         */
        private void payWithWeChat(Activity context, com.youzan.sdk.c.a.a_2 data) {
            // Null pay data sends nothing.
            if (data != null) {
                // Registration happens on every pay request, so wxApi is always set before the request
                // is sent.
                registerWeChat(context);

                PayReq req = new PayReq();
                req.appId = data.a();
                req.partnerId = data.d();
                req.prepayId = data.e();
                // The timestamp is converted because PayReq takes string fields.
                req.timeStamp = String.valueOf(data.g());
                req.nonceStr = data.b();
                req.packageValue = data.c();
                req.sign = data.f();


                wxApi.sendReq(req);
            }
        }

        /**
         * 向微信注册应用
         */
        private void registerWeChat(Activity context) {
            wxApi = WXAPIFactory.createWXAPI(context, null);



            wxApi.registerApp("YOUR_WECHAT_APP_ID");
        }
    }

    @Override
    public void goBack() {
        // Back walks the page history first; only with no history left does it call f_2.a and
        // close the page.
        if (webView.canGoBack()) {
            webView.goBack();
        }else {
            f_2.a(this);
            finishPage();
        }
    }

    @Override
    public void onValueChanged(String value) {
        super.onValueChanged(value);
        // After the superclass handles the value, f_2.a is called with this activity, as on the
        // final back.
        f_2.a(this);
    }
}
