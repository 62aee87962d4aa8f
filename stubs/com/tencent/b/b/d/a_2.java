// Stand-in for the obfuscated WeChat SDK's BaseReq.
package com.tencent.b.b.d;

public abstract class a_2 {
}
