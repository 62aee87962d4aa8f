/*
 * A SwipeRefreshLayout that stops intercepting once a gesture has moved sideways beyond the touch
 * slop. Such a gesture stays with the children and no longer starts a pull-to-refresh.
 */
package com.eldara.master.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 主要解决在左右滑动时下拉刷新体验不好的问题
 */
public class CustomSwipeToRefresh extends SwipeRefreshLayout {

    private float downX;
    private int touchSlop;

    public CustomSwipeToRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration conf = ViewConfiguration.get(context);
        touchSlop = conf.getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Records where the press started on the x axis.
                downX = MotionEvent.obtain(ev).getX();
                break;
            case MotionEvent.ACTION_MOVE: {
                // Compares only x; with a 16 px slop, a 20 px sideways drift returns false for
                // that and every later move beyond the slop.
                if (Math.abs(ev.getX() - downX) > touchSlop) {
                    return false;
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }


}
