// Stand-in for chanven's CommonPullToRefresh PtrFrameLayout: a FrameLayout holding the refresh handler and state; a
// downward drag that starts while its content is at its top and passes the touch slop sets it refreshing and calls the
// handler's onRefreshBegin(frame) (no header is drawn); refreshComplete ends it.
package com.chanven.lib.cptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class PtrFrameLayout extends FrameLayout {
	PtrDefaultHandler handler;
	boolean refreshing;
	boolean loadMoreEnable;
	boolean pullable;
	float downY;

	public PtrFrameLayout(Context context) {
		super(context);
	}

	public PtrFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {
		if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
			pullable = getChildCount() > 0 && !getChildAt(0).canScrollVertically(-1);
			downY = e.getY();
		} else if (e.getActionMasked() == MotionEvent.ACTION_MOVE && pullable && !refreshing && handler != null
				&& e.getY() - downY > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
			refreshing = true;
			handler.onRefreshBegin(this);
		}
		return super.dispatchTouchEvent(e);
	}
}
