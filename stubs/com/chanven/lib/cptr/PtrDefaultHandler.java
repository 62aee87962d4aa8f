// Stand-in for chanven's CommonPullToRefresh PtrDefaultHandler: onRefreshBegin(frame) starts a refresh.
package com.chanven.lib.cptr;

public abstract class PtrDefaultHandler {
	public abstract void onRefreshBegin(PtrFrameLayout frame);
}
