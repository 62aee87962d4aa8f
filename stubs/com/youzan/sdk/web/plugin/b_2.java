// Stand-in for the obfuscated Youzan SDK's WebViewClient base.
package com.youzan.sdk.web.plugin;

import android.webkit.WebViewClient;

public class b_2 extends WebViewClient {
}
