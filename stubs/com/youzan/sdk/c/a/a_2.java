// Stand-in for the obfuscated Youzan SDK's WeChat pay data: appId, nonceStr, package, partnerId, prepayId, sign, timestamp.
package com.youzan.sdk.c.a;

public interface a_2 {
	String a();

	String b();

	String c();

	String d();

	String e();

	String f();

	long g();
}
