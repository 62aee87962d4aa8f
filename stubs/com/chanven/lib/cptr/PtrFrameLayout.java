// Stand-in for chanven's CommonPullToRefresh PtrFrameLayout: a FrameLayout holding the refresh handler and state.
package com.chanven.lib.cptr;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PtrFrameLayout extends FrameLayout {
	a_2 handler;
	boolean refreshing;
	boolean loadMoreEnable;

	public PtrFrameLayout(Context context) {
		super(context);
	}

	public PtrFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
