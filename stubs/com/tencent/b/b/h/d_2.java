// Stand-in for the obfuscated WeChat SDK's WXAPIFactory: a(ctx, appId) = createWXAPI.
package com.tencent.b.b.h;

import android.content.Context;

public class d_2 {
	public static a_2 a(Context context, String appId) {
		return new a_2(context);
	}
}
