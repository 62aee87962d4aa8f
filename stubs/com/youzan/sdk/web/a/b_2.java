// Stand-in for the obfuscated Youzan SDK's activity host proxy: a() = the hosting Activity.
package com.youzan.sdk.web.a;

import android.app.Activity;

public interface b_2 {
	Activity a();
}
