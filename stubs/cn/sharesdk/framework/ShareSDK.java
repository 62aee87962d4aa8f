// Stand-in for ShareSDK's ShareSDK: nothing to start or stop without the vendor service; platforms by name.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

public class ShareSDK {
	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}

	public static Platform getPlatform(String name) {
		return QQ.NAME.equals(name) ? new QQ() : new Wechat();
	}
}
