// Stand-in for the obfuscated WeChat SDK's IWXAPIEventHandler: a(req) = onReq, a(resp) = onResp.
package com.tencent.b.b.h;

public interface b_2 {
	void a(com.tencent.b.b.d.a_2 req);

	void a(com.tencent.b.b.d.b_2 resp);
}
