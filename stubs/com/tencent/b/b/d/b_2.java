// Stand-in for the obfuscated WeChat SDK's BaseResp: field a = errCode, a() = getType.
package com.tencent.b.b.d;

public abstract class b_2 {
	public int a;

	public abstract int a();
}
