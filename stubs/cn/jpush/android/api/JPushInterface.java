// Stand-in for the JPush SDK's JPushInterface: no push service; pushes arrive as broadcasts to MasterPushReceiver.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
	public static void clearAllNotifications(Context context) {
	}

	/** Push is never stopped here (nothing calls stopPush). */
	public static boolean isPushStopped(Context context) {
		return false;
	}

	/** Reports success to the callback at once. */
	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
		if (callback != null) callback.gotResult(0, alias, null);
	}
}
