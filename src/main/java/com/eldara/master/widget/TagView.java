/*
 * A ToggleButton used as a tag. Its on and off texts are null, so toggling leaves the label set by
 * the caller. It gets the default tag background and centred text, and is sized to a fifth of
 * (screen width minus 50dp) wide and a tenth of it high. setChecked passes the call on only while
 * checkable is true, which each constructor sets.
 */
package com.eldara.master.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ToggleButton;

import com.eldara.master.R;

public class TagView extends ToggleButton {

	private boolean checkable;

	public TagView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, 0);
		checkable = true;
		initView();
	}

	public TagView(Context context, AttributeSet attrs) {
		super(context, attrs);
		checkable = true;
		initView();
	}

	public TagView(Context context) {
		super(context);
		checkable = true;
		initView();
	}
	
	private void initView() {
		setTextOn(null);
		setTextOff(null);
		setText("");
		
		setBackgroundResource(R.drawable.select_tag_bg);
		
		float density = getResources().getDisplayMetrics().density;
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		int w = (int) (wm.getDefaultDisplay().getWidth() - (20.0f * density + 0.5) - (30.0f * density + 0.5));
		int h = w / 10;
		setWidth(w / 5); setHeight(h);
		setGravity(Gravity.CENTER);
	}

	@Override
	public void setChecked(boolean checked) {
		if (checkable) {
			super.setChecked(checked);
		}
	}

}
