// Stand-in for the obfuscated WeChat SDK's PayReq.
package com.tencent.b.b.g;

public class a_2 {
	/** appId, partnerId, prepayId, nonceStr, timeStamp, packageValue, sign */
	public String c, d, e, f, g, h, i;
}
