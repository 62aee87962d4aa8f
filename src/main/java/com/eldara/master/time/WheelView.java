package com.eldara.master.time;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker over a WheelAdapter: visibleItems rows, the current item in the middle between
 * two lines, dragged up or down one item per row height. Cyclic wheels wrap at the ends.
 *
 * The dialogs read their result from the adapter's latest getItem call, so after every change and
 * every draw the current item is the last one fetched.
 */
public class WheelView extends View {
	private WheelAdapter adapter;
	private int currentItem;
	private int visibleItems = 5;
	private boolean cyclic;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	private final int itemHeight;
	private float scrollOffset;
	private float lastY;
	private float downY;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
		textPaint.setTextSize(textSize);
		textPaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setColor(0xFFDDDDDD);
		linePaint.setStrokeWidth(2);
		itemHeight = (int) (textSize * 2);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		scrollOffset = 0;
		int count = getItemsCount();
		if (currentItem >= count) {
			currentItem = Math.max(count - 1, 0);
		}
		requestLayout();
		invalidate();
		fetchCurrent();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * An index out of range wraps on a cyclic wheel and is clamped to the ends otherwise.
	 * Listeners hear of a real change only.
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		index = cyclic ? ((index % count) + count) % count : Math.max(0, Math.min(index, count - 1));
		int old = currentItem;
		currentItem = index;
		invalidate();
		fetchCurrent();
		if (old != index) {
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
		}
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private void fetchCurrent() {
		if (getItemsCount() > 0) {
			adapter.getItem(currentItem);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
				? MeasureSpec.getSize(heightMeasureSpec) : itemHeight * visibleItems;
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = getItemsCount();
		float centerY = getHeight() / 2f;
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
		if (count == 0) {
			return;
		}
		float baseline = centerY - (textPaint.descent() + textPaint.ascent()) / 2 + scrollOffset;
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			if (i != 0) {
				drawItem(canvas, adapter.getItem(index), baseline + i * itemHeight, Color.GRAY);
			}
		}
		// Drawn last so that the current item is the adapter's latest getItem call.
		drawItem(canvas, adapter.getItem(currentItem), baseline, Color.BLACK);
	}

	private void drawItem(Canvas canvas, String text, float y, int color) {
		if (text != null) {
			textPaint.setColor(color);
			canvas.drawText(text, getWidth() / 2f, y, textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getItemsCount() == 0) {
			return false;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastY = downY = event.getY();
				getParent().requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_MOVE:
				scrollOffset += event.getY() - lastY;
				lastY = event.getY();
				// Each half row dragged past the middle moves one item; at the ends of a
				// non-cyclic wheel the offset stops there.
				while (scrollOffset > itemHeight / 2f) {
					if (!cyclic && currentItem == 0) {
						scrollOffset = itemHeight / 2f;
						break;
					}
					scrollOffset -= itemHeight;
					setCurrentItem(currentItem - 1);
				}
				while (scrollOffset < -itemHeight / 2f) {
					if (!cyclic && currentItem == getItemsCount() - 1) {
						scrollOffset = -itemHeight / 2f;
						break;
					}
					scrollOffset += itemHeight;
					setCurrentItem(currentItem + 1);
				}
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				// A tap without a drag picks the row tapped.
				if (Math.abs(event.getY() - downY) < itemHeight / 4f) {
					setCurrentItem(currentItem + Math.round((event.getY() - getHeight() / 2f) / itemHeight));
				}
			case MotionEvent.ACTION_CANCEL:
				scrollOffset = 0;
				invalidate();
				break;
		}
		return true;
	}
}
