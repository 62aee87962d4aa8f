/*
 * A vertical index strip of the 27 LETTERS entries that reports the letter under the finger.
 * onDraw splits the height into equal slots and highlights selectedIndex. dispatchTouchEvent maps
 * the touch y to a slot, notifies the listener and shows the letter in the optional hint TextView;
 * on ACTION_UP it clears the selection and hides the hint.
 */
package com.eldara.master.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.eldara.master.R;

public class SideBar extends View {

	public static String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G",
			"H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
			"U", "V", "W", "X", "Y", "Z" };

	private int selectedIndex = -1;
	private Paint paint = new Paint();
	private TextView hintView;
	private OnLetterChangedListener listener;

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context) {
		super(context);
	}

	public void setHintView(TextView view) {
		hintView = view;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int height = getHeight();
		int width = getWidth();
		// This is integer division, so a 540px view gives 20px slots. Each letter's baseline is
		// the bottom of its slot, so '#' sits at y = 20.
		int singleHeight = height / LETTERS.length;

		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(Color.rgb(33, 65, 98));
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setAntiAlias(true);
			paint.setTextSize(23);
			if (i == selectedIndex) {
				paint.setColor(Color.parseColor("#3399ff"));
				paint.setFakeBoldText(true);
			}
			float xPos = width / 2 - paint.measureText(LETTERS[i]) / 2;
			float yPos = singleHeight * i + singleHeight;
			canvas.drawText(LETTERS[i], xPos, yPos, paint);
			// Resetting clears the selected letter's colour and fake-bold, so the next letter
			// starts from the plain style.
			paint.reset();
		}

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final float y = event.getY();
		final int oldLetterIndex = selectedIndex;
		final OnLetterChangedListener listener = this.listener;
		// For example, y = 100 on a 540px view gives 100 / 540 * 27 = 5.0, which is index 5, 'E'.
		// The cast truncates toward zero, so a y just above the top still yields 0.
		final int letterIndex = (int) (y / getHeight() * LETTERS.length);

		switch (action) {
		case MotionEvent.ACTION_UP:
			setBackgroundDrawable(new ColorDrawable(0x00000000));
			selectedIndex = -1;
			invalidate();
			if (hintView != null) {
				hintView.setBackgroundColor(Color.parseColor("#f2f2f2"));
				hintView.setVisibility(View.INVISIBLE);
			}
			break;

		default:
			setBackgroundResource(R.drawable.sidebar_background);
			// The listener fires only when the slot changes, so moving within one letter does not
			// repeat it. ACTION_UP resets selectedIndex to -1, so the next touch on the same
			// letter fires again.
			if (oldLetterIndex != letterIndex) {
				if (letterIndex >= 0 && letterIndex < LETTERS.length) {
					if (listener != null) {
						listener.onLetterChanged(LETTERS[letterIndex]);
					}

					if (hintView != null) {
						hintView.setBackgroundColor(getResources().getColor(
								R.color.blue));
						hintView.setText(LETTERS[letterIndex]);
						hintView.setVisibility(View.VISIBLE);
					}

					selectedIndex = letterIndex;
					invalidate();
				}
			}
			break;
		}
		return true;
	}

	public void setOnLetterChangedListener(
			OnLetterChangedListener onLetterChangedListener) {
		this.listener = onLetterChangedListener;
	}

	public interface OnLetterChangedListener {
		void onLetterChanged(String s);
	}
}
