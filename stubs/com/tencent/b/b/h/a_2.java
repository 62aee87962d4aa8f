// Stand-in for the obfuscated WeChat SDK's IWXAPI: WeChat is not installed, so requests go nowhere.
package com.tencent.b.b.h;

import android.content.Intent;

public class a_2 {
	/** isWXAppInstalled */
	public boolean a() {
		return false;
	}

	/** registerApp */
	public boolean a(String appId) {
		return false;
	}

	/** sendReq */
	public boolean a(com.tencent.b.b.g.a_2 req) {
		return false;
	}

	/** handleIntent: no intent here comes from WeChat */
	public boolean a(Intent intent, b_2 handler) {
		return false;
	}
}
