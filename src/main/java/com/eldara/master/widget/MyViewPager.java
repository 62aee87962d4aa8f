package com.eldara.master.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

/**
 * Banner pager that keeps its parent group (and the lists or scroll views above it) from taking
 * over a horizontal swipe while a finger is down.
 */
public class MyViewPager extends ViewPager {
	private ViewGroup parentGroup;

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setParentGroup(ViewGroup parentGroup) {
		this.parentGroup = parentGroup;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (parentGroup != null) {
			int action = ev.getAction();
			parentGroup.requestDisallowInterceptTouchEvent(action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL);
		}
		return super.dispatchTouchEvent(ev);
	}
}
