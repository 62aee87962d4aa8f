/*
 * Draws a section header pinned over the top of a ListView, which is pushed up and faded as the
 * next section arrives. The adapter must implement PinnedHeaderAdapter: it reports a state for the
 * first visible position, and it fills the header view with that position and an alpha. onMeasure
 * sizes the header, and onLayout places it at the top and calls updatePinnedHeader, which sets
 * headerVisible and the header's offset. dispatchDraw then paints the header after the rows, so it
 * sits above them.
 */
package com.eldara.master.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PinnedHeaderListView extends ListView {
	
	private PinnedHeaderAdapter headerAdapter;
	private View pinnedHeader;
	private int headerWidth;
	private int headerHeight;
	
	private boolean headerVisible;

	public PinnedHeaderListView(Context context) {
		super(context);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (pinnedHeader != null) {
			pinnedHeader.layout(0, 0, headerWidth, headerHeight);
			updatePinnedHeader(getFirstVisiblePosition());
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (pinnedHeader != null) {
			measureChild(pinnedHeader, widthMeasureSpec, heightMeasureSpec);
			headerWidth = pinnedHeader.getMeasuredWidth();
			headerHeight = pinnedHeader.getMeasuredHeight();
		}
	}
	
	/**
	 * Fading edges are turned off whenever a header is set, and requestLayout makes onMeasure and
	 * onLayout size and place the new header.
	 */
	public void setPinnedHeader(View view) {
		pinnedHeader = view;
		if (pinnedHeader != null) {
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// Throws ClassCastException unless the adapter also implements PinnedHeaderAdapter, which
		// updatePinnedHeader calls on every layout.
		headerAdapter = (PinnedHeaderAdapter) adapter;
	}
	
	public void updatePinnedHeader(int first) {
		if (pinnedHeader != null) {
			int section = first;
			int state = headerAdapter.getPinnedHeaderState(section);
			
			switch (state) {
			case 0: // header gone
				headerVisible = false;
				break;
			case 1: { // header fully visible
				headerAdapter.configurePinnedHeader(pinnedHeader, section, 255);
				if (pinnedHeader.getTop() != 0) {
					pinnedHeader.layout(0, 0, headerWidth, headerHeight);
				}
				headerVisible = true;
				break;
			}
			case 2: { // header pushed up by the next section
				View child = getChildAt(0);
				int bottom = child.getBottom();
				int height = pinnedHeader.getHeight();
				
				int y = 0;
				int alpha = 255;
				// Once the first row's bottom rises above the header height, the header slides up
				// by the difference and fades. For example, height 60 and bottom 45 give y = -15
				// and alpha = 255 * 45 / 60 = 191.
				if (bottom < height) {
					y = (bottom - height);
					alpha = 255 * (y + height) / height;
				}
				headerAdapter.configurePinnedHeader(pinnedHeader, section, alpha);
				if (pinnedHeader.getTop() != y) {
					pinnedHeader.layout(0, y, headerWidth, y + headerHeight);
				}
				headerVisible = true;
				break;
			}
			}
		}
	}
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (headerVisible == true) {
			drawChild(canvas, pinnedHeader, getDrawingTime());
		}
	}
	
	public interface PinnedHeaderAdapter {
		void configurePinnedHeader(View header, int position, int alpha);
		int getPinnedHeaderState(int position);
	}

}
