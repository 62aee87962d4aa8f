/*
 * Shows a dialog with three wheels, for year (1900 to 2100), month and day, and passes the chosen
 * values as strings to a callback when the user submits. The wheel area is sized from the screen
 * width and height given to the constructor. onCreate sets up the year and month wheels first,
 * then builds the day wheel. Any later change on the year or month wheel calls updateDayWheel
 * again, so the day list always matches the chosen month. On submit, each adapter's getCurrentText
 * supplies the text of the last item that adapter formatted.
 */
package com.eldara.master.time;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldara.master.R;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class DateSelectDialog extends Dialog implements android.view.View.OnClickListener{
	
	private static int dialogTheme = R.style.myDialog;
	private OnDateSetListener listener;
	/**
	 * The day-wheel listener rebuilds the day wheel only while this is false.
	 */
	private boolean updating = false;
	private Context context;
	public Button firstButton = null;
	public Button secondButton = null;
	private NumericWheelAdapter yearAdapter = null;
	private NumericWheelAdapter monthAdapter = null;
	private NumericWheelAdapter dayAdapter = null;
	/**
	 * Month is 1-based. A zero year or month makes onCreate fall back to today's date.
	 */
	private int initYear = 0;
	private int initMonth = 0;
	private int initDay = 0;
	private WheelView monthWheel = null;
	private WheelView yearWheel = null;
	private WheelView dayWheel = null;
	private TextView cancelView;
	private TextView submitView;
	private LinearLayout selectLayout;
	private int width;
	private int height;

	// the callback received when the user "sets" the Date in the dialog
	public interface OnDateSetListener {

		void onDateSet(String year, String month, String day);
	}


	/**
	 * month is 1 to 12, and 0 for year or month means today. screenWidth and screenHigh only size
	 * the wheel area in onCreate.
	 */
	public DateSelectDialog(Context context, OnDateSetListener listener, int year, int month, int day, int screenWidth, int screenHigh) {
		
		super(context, dialogTheme);
		
		this.context = context;
		this.listener = listener;
		this.initYear = year;
		this.initMonth = month;
		this.initDay = day;
		this.width = screenWidth;
		this.height = screenHigh;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.date_select_wheel);
		cancelView = (TextView) findViewById(R.id.tv_cancle);
		cancelView.setOnClickListener(this);
		submitView = (TextView) findViewById(R.id.tv_submit);
		submitView.setOnClickListener(this);
		
		selectLayout = (LinearLayout) findViewById(R.id.date_selelct_layout);
		// The wheel area gets the full given width and a third of the height plus 10, with integer
		// division: a height of 1920 gives 640 + 10 = 650 pixels.
		LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(this.width, this.height / 3 + 10);
		selectLayout.setLayoutParams(para);
		
		yearWheel = (WheelView) findViewById(R.id.year);
		monthWheel = (WheelView) findViewById(R.id.month);
		dayWheel = (WheelView) findViewById(R.id.day);
		// Only the month and year wheels get this listener, so scrolling the day wheel never
		// rebuilds the day list.
		OnWheelChangedListener dayListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (!updating) {
					updateDayWheel(yearWheel, monthWheel, dayWheel);
				}
			}
		};

		monthWheel.addChangingListener(dayListener);
		yearWheel.addChangingListener(dayListener);

		Calendar calendar = Calendar.getInstance();

		// Calendar.MONTH counts from 0, hence the + 1 to match the 1-based initMonth.
		if (this.initYear == 0 || this.initMonth == 0) {
			this.initYear = calendar.get(Calendar.YEAR);
			this.initMonth = calendar.get(Calendar.MONTH) + 1;
			this.initDay = calendar.get(Calendar.DAY_OF_MONTH);
		}

		// year spinner
		yearAdapter = new NumericWheelAdapter(1900, 2100);
		yearWheel.setAdapter(yearAdapter);
		// Wheel index is the offset from 1900: year 1950 becomes index 50. A year outside 1900 to
		// 2100 gives an index outside the wheel's range.
		int year_id = this.initYear - 1900;
		yearWheel.setCurrentItem(year_id);
		yearWheel.setVisibleItems(5);

		// month spinner
		monthAdapter = new NumericWheelAdapter(1, 12, "%02d");
		monthWheel.setAdapter(monthAdapter);
		// Converts the 1-based month to the wheel's 0-based index, so month 3 becomes index 2.
		monthWheel.setCurrentItem(this.initMonth - 1);
		monthWheel.setCyclic(false);
		monthWheel.setVisibleItems(5);

		// day
		updateDayWheel(yearWheel, monthWheel, dayWheel);
		dayWheel.setCyclic(false);
		dayWheel.setVisibleItems(5);
	}
	
	// update the day spinner
	private void updateDayWheel(WheelView yearWheel, WheelView monthWheel, WheelView dayWheel) {

		// Picks 31, 30, 29 or 28 days for the selected month. February follows the Gregorian leap
		// rule, so 2000 has 29 days and 1900 has 28. The day wheel then keeps the chosen day,
		// capped at the month's last day.
		String[] truemonth = new String[] { "1", "3", "5", "7", "8", "10", "12" };
		String[] falsemonth = new String[] { "4", "6", "9", "11" };

		List<String> trueMonthList = Arrays.asList(truemonth);
		List<String> falseMonthList = Arrays.asList(falsemonth);

		int year_num = 1900 + yearWheel.getCurrentItem();
		// Once dayAdapter exists, the current wheel position plus one is the day to keep. Going
		// from day 31 to a 28-day February gives min(31, 28) - 1 = 27, which shows day 28.
		int selectedDay = (dayAdapter == null) ? this.initDay : dayWheel.getCurrentItem() + 1;

		// The month is matched as a string against the two lists. Only month 2 matches neither, so
		// it alone reaches the leap-year test.
		if (trueMonthList.contains(String.valueOf(monthWheel.getCurrentItem() + 1))) {
			
			dayAdapter = new NumericWheelAdapter(1, 31, "%02d");
			
		} else if (falseMonthList.contains(String.valueOf(monthWheel.getCurrentItem() + 1))) {
			
			dayAdapter = new NumericWheelAdapter(1, 30, "%02d");
			
		} else if ((year_num % 4 == 0 && year_num % 100 != 0) || (year_num % 400 == 0)) {
			
			dayAdapter = new NumericWheelAdapter(1, 29, "%02d");
			
		} else {
			
			dayAdapter = new NumericWheelAdapter(1, 28, "%02d");
		}
		
		// The adapter is set before the position, so the capped index refers to the new day list.
		dayWheel.setAdapter(dayAdapter);
		dayWheel.setCurrentItem(Math.min(selectedDay, dayAdapter.getItemsCount()) - 1);
	}

	@Override
	public void onClick(View v) {
		
		// Submit sends a four-digit year and a zero-padded month and day, such as "03" and "07",
		// then closes the dialog. Cancel only closes the dialog and never calls the listener.
		switch (v.getId()) {
		case R.id.tv_submit:
			listener.onDateSet(yearAdapter.getCurrentText(), monthAdapter.getCurrentText(), dayAdapter.getCurrentText());
			dismiss();
			break;
			
		case R.id.tv_cancle:
			dismiss();
			break;
		}
	}

	/**
	 * 销毁
	 */
	@Override
	public void dismiss() {
		super.dismiss();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	

}
