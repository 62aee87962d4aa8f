// Stand-in for chanven's CommonPullToRefresh refresh handler (obfuscated): a(frame) starts a refresh.
package com.chanven.lib.cptr;

public abstract class a_2 {
	public abstract void a(PtrFrameLayout frame);

	public abstract void a();

	public abstract void b();
}
