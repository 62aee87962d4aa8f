/*
 * A DrawerLayout that only intercepts touches to the right of a fixed x position. Touches at or
 * left of it always go straight to the children.
 */
package com.eldara.master.widget;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomerDrawerLayout extends DrawerLayout{




	public CustomerDrawerLayout(Context context) {
		super(context);
	}

	public CustomerDrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomerDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// x is in pixels relative to this view and is not scaled for screen density.
		if (ev.getX() > 188) {
			return super.onInterceptTouchEvent(ev);
		} else {
			return false;
		}
	}

}
