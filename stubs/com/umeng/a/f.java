// Stand-in for obfuscated Umeng analytics: the same three no-op statics as b_2.
package com.umeng.a;

public class f extends b_2 {
}
