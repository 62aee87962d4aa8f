package com.eldara.master.time;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldara.master.R;

/**
 * Dialog with a cancel/submit bar over two wheels side by side. Subclasses fill the wheels and
 * handle the two buttons (ids tv_cancle and tv_submit) in onClick, reporting to listener.
 */
public abstract class TimeRangeDialog extends Dialog implements View.OnClickListener {

	protected OnTimeSelectedListener listener;
	private int width;
	private int height;

	/**
	 * The wheel area takes the full given width and a third of the height plus 10 px, like the
	 * other wheel dialogs.
	 */
	public TimeRangeDialog(Context context, OnTimeSelectedListener listener, int screenWidth, int screenHigh) {
		super(context, R.style.myDialog);
		this.listener = listener;
		this.width = screenWidth;
		this.height = screenHigh;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Context context = getContext();
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		LinearLayout bar = new LinearLayout(context);
		bar.addView(createButton(R.id.tv_cancle, "取消"), new LinearLayout.LayoutParams(0, -2, 1));
		TextView submit = createButton(R.id.tv_submit, "确定");
		submit.setGravity(Gravity.RIGHT);
		bar.addView(submit, new LinearLayout.LayoutParams(0, -2, 1));
		root.addView(bar);

		LinearLayout wheels = new LinearLayout(context);
		WheelView startWheel = new WheelView(context);
		WheelView endWheel = new WheelView(context);
		wheels.addView(startWheel, new LinearLayout.LayoutParams(0, -1, 1));
		wheels.addView(endWheel, new LinearLayout.LayoutParams(0, -1, 1));
		root.addView(wheels, new LinearLayout.LayoutParams(width, height / 3 + 10));
		setContentView(root);

		setupStartWheel(startWheel);
		setupEndWheel(endWheel);
	}

	private TextView createButton(int id, String text) {
		TextView button = new TextView(getContext());
		int padding = (int) (15 * getContext().getResources().getDisplayMetrics().density);
		button.setId(id);
		button.setText(text);
		button.setTextSize(16);
		button.setPadding(padding, padding, padding, padding);
		button.setOnClickListener(this);
		return button;
	}

	protected abstract void setupStartWheel(WheelView startWheel);

	protected abstract void setupEndWheel(WheelView endWheel);
}
