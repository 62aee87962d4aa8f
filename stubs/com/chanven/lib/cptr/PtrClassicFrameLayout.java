// Stand-in for chanven's CommonPullToRefresh PtrClassicFrameLayout (obfuscated members kept as the app calls them).
package com.chanven.lib.cptr;

import android.content.Context;
import android.util.AttributeSet;

public class PtrClassicFrameLayout extends PtrFrameLayout {
	public PtrClassicFrameLayout(Context context) {
		super(context);
	}

	public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** isRefreshing */
	public boolean c() {
		return refreshing;
	}

	/** refreshComplete */
	public void d() {
		refreshing = false;
	}

	/** setPtrHandler */
	public void a(a_2 handler) {
		this.handler = handler;
	}

	/** setLoadMoreEnable */
	public void a(boolean enable) {
		loadMoreEnable = enable;
	}
}
