// Stand-in for the obfuscated Youzan SDK's session reset: nothing is kept, so nothing to clear.
package com.youzan.sdk;

import android.content.Context;

public class f_2 {
	public static void a(Context context) {
	}
}
