// Stand-in for chanven's CommonPullToRefresh PtrClassicFrameLayout: the refresh state calls the app makes.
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

	public boolean isRefreshing() {
		return refreshing;
	}

	public void refreshComplete() {
		refreshing = false;
	}

	public void setPtrHandler(PtrDefaultHandler handler) {
		this.handler = handler;
	}

	/**
	 * This only stores the flag, so no load-more footer ever appears, unlike the library.
	 */
	public void setLoadMoreEnable(boolean enable) {
		loadMoreEnable = enable;
	}
}
