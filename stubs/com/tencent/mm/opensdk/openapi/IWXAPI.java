// Stand-in for the WeChat SDK's IWXAPI. WeChat counts as installed when the device has its package
// (com.tencent.mm); a pay request then comes back, as from WeChat, to the app's wxapi.WXPayEntryActivity with
// errCode -2 (not paid) unless a test set another answer.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;

public class IWXAPI {
	private static int payAnswer = BaseResp.ErrCode.ERR_USER_CANCEL;
	private final Context context;

	public IWXAPI(Context context) {
		this.context = context;
	}

	/** For tests: the errCode that pay requests answer from now on (0 paid, -2 cancelled). */
	public static void setPayAnswer(int errCode) {
		payAnswer = errCode;
	}

	public boolean isWXAppInstalled() {
		try {
			context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
			return true;
		} catch (PackageManager.NameNotFoundException | RuntimeException e) {
			return false;
		}
	}

	public boolean registerApp(String appId) {
		return false;
	}

	/** Only a pay request (prepayId set) on an installed WeChat gets an answer. */
	public boolean sendReq(BaseReq req) {
		if (context == null || !(req instanceof PayReq) || ((PayReq) req).prepayId == null || !isWXAppInstalled()) {
			return false;
		}
		Intent intent = new Intent().setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity");
		intent.putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_PAY_BY_WX);
		intent.putExtra("_wxapi_baseresp_errcode", payAnswer);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		return true;
	}

	/** Hands a response that this stand-in sent on to the handler's onResp. */
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		if (intent == null || !intent.hasExtra("_wxapi_command_type")) {
			return false;
		}
		final int type = intent.getIntExtra("_wxapi_command_type", 0);
		BaseResp resp = new BaseResp() {
			@Override
			public int getType() {
				return type;
			}
		};
		resp.errCode = intent.getIntExtra("_wxapi_baseresp_errcode", BaseResp.ErrCode.ERR_USER_CANCEL);
		handler.onResp(resp);
		return true;
	}
}
