// Stand-in for obfuscated Umeng analytics (MobclickAgent): a(ctx, id) = onEvent, a(ctx) = onPause, b(ctx) = onResume; no-ops.
package com.umeng.a;

import android.content.Context;

public class b_2 {
	public static void a(Context context, String eventId) {
	}

	public static void a(Context context) {
	}

	public static void b(Context context) {
	}
}
