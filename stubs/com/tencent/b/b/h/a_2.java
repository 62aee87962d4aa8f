// Stand-in for the obfuscated WeChat SDK's IWXAPI. WeChat counts as installed when the device has its package
// (com.tencent.mm); a pay request then comes back, as from WeChat, to the app's wxapi.WXPayEntryActivity with
// errCode -2 (not paid) unless a test set another answer.
package com.tencent.b.b.h;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class a_2 {
	private static final int COMMAND_PAY_BY_WX = 5;
	private static int payAnswer = -2;
	private final Context context;

	public a_2(Context context) {
		this.context = context;
	}

	/** For tests: the errCode that pay requests answer from now on (0 paid, -2 cancelled). */
	public static void setPayAnswer(int errCode) {
		payAnswer = errCode;
	}

	/** isWXAppInstalled */
	public boolean a() {
		try {
			context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
			return true;
		} catch (PackageManager.NameNotFoundException | RuntimeException e) {
			return false;
		}
	}

	/** registerApp */
	public boolean a(String appId) {
		return false;
	}

	/** sendReq: only a pay request (prepayId set) on an installed WeChat gets an answer. */
	public boolean a(com.tencent.b.b.g.a_2 req) {
		if (context == null || req.e == null || !a()) {
			return false;
		}
		Intent intent = new Intent().setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity");
		intent.putExtra("_wxapi_command_type", COMMAND_PAY_BY_WX);
		intent.putExtra("_wxapi_baseresp_errcode", payAnswer);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		return true;
	}

	/** handleIntent: hands a response that this stand-in sent on to the handler's onResp. */
	public boolean a(Intent intent, b_2 handler) {
		if (intent == null || !intent.hasExtra("_wxapi_command_type")) {
			return false;
		}
		final int type = intent.getIntExtra("_wxapi_command_type", 0);
		com.tencent.b.b.d.b_2 resp = new com.tencent.b.b.d.b_2() {
			@Override
			public int a() {
				return type;
			}
		};
		resp.a = intent.getIntExtra("_wxapi_baseresp_errcode", -2);
		handler.a(resp);
		return true;
	}
}
