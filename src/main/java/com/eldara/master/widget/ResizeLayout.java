/*
 * Reports each size change of this LinearLayout to one optional SizeChangedListener, passing the
 * new and old width and height after the base class has handled the change.
 */
package com.eldara.master.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ResizeLayout extends LinearLayout {
	private SizeChangedListener sizeListener;

	public ResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int ow, int oh) {
		super.onSizeChanged(w, h, ow, oh);
		if (sizeListener != null) {
			sizeListener.onSizeChanged(w, h, ow, oh);
		}
	}

	public void setOnResizeListener(SizeChangedListener listener) {
		sizeListener = listener;
	}

	public interface SizeChangedListener {
		void onSizeChanged(int w, int h, int ow, int oh);
	}
}
