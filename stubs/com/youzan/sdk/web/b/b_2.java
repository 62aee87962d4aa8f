// Stand-in for the obfuscated Youzan SDK's WeChat pay event: a(host, data) handles a pay request from the page.
package com.youzan.sdk.web.b;

public abstract class b_2 {
	public abstract void a(com.youzan.sdk.web.a.b_2 host, com.youzan.sdk.c.a.a_2 data);
}
