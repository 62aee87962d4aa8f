/*
 * Shows a dialog with date wheels (year 1900 to 2100, month, day) and time wheels (hour and
 * minute), and passes all five values as strings to a callback on submit. The constructor records
 * today's date. onCreate builds the date wheels as the date-only dialog does, then sets up the
 * hour and minute wheels from the current clock. Changes on the year or month wheel rebuild the
 * day wheel through updateDayWheel. On submit, the date comes from each adapter's last formatted
 * text, and the time comes from the selectedHour and selectedMinute fields, which the time
 * adapters overwrite whenever they format an item.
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DateTimeSelectDialog extends Dialog implements android.view.View.OnClickListener{
	
	private static int dialogTheme = R.style.myDialog;
	private OnDateTimeSetListener listener;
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
	private int initYear = 0;
	private int initMonth = 0;
	private int initDay = 0;
	private WheelView monthWheel = null;
	private WheelView yearWheel = null;
	private WheelView dayWheel = null;
	private TextView cancelView;
	private TextView submitView;
	private LinearLayout wheelContainer;
	private WheelView startHourWheel;
	private WheelView endHourWheel;
	private int width;
	private int height;
	/**
	 * The clock time read in onCreate. setupHours and setupMinutes use these values directly as
	 * the starting wheel indexes.
	 */
	private int startHour;
	private int startMinute;
	/**
	 * Overwritten by the hour and minute adapters on each getItem call. Until the first call they
	 * hold an unpadded "0", unlike the padded "00" the adapters produce.
	 */
	protected String selectedHour = "0";
	protected String selectedMinute = "0";
	
	public interface OnDateTimeSetListener {
		void onDateTimeSet(String year, String month, String day, String hour, String minute);
	}

	public DateTimeSelectDialog(Context context, OnDateTimeSetListener listener, int screenWidth, int screenHigh) {
		
		super(context, dialogTheme);
		
		this.context = context;
		this.listener = listener;
		
		// Formatting gives three dash-separated numeric parts. parseInt drops leading zeros, so a
		// month part "07" becomes 7, which is the 1-based month this class expects.
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		String[] time = sf.format(new Date()).split("-");
		this.initYear = Integer.parseInt(time[0]);
		this.initMonth = Integer.parseInt(time[1]);
		this.initDay = Integer.parseInt(time[2]);
		
		this.width = screenWidth;
		this.height = screenHigh;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.date_time_select_wheel);
		cancelView = (TextView) findViewById(R.id.tv_cancle);
		cancelView.setOnClickListener(this);
		submitView = (TextView) findViewById(R.id.tv_submit);
		submitView.setOnClickListener(this);
		
		wheelContainer = (LinearLayout) findViewById(R.id.date_selelct_layout);
		// Integer division: a height of 1920 gives an area 650 pixels high.
		LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(width, height / 3 + 10);
		wheelContainer.setLayoutParams(para);
		
		yearWheel = (WheelView) findViewById(R.id.year);
		monthWheel = (WheelView) findViewById(R.id.month);
		dayWheel = (WheelView) findViewById(R.id.day);
		// Only the year and month wheels get this listener, so scrolling the day wheel never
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

		// Same fallback as the date-only dialog. Calendar.MONTH counts from 0, hence the + 1.
		if (this.initYear == 0 || this.initMonth == 0) {
			this.initYear = calendar.get(Calendar.YEAR);
			this.initMonth = calendar.get(Calendar.MONTH) + 1;
			this.initDay = calendar.get(Calendar.DAY_OF_MONTH);
		}

		// year spinner
		yearAdapter = new NumericWheelAdapter(1900, 2100);
		yearWheel.setAdapter(yearAdapter);
		// Wheel index is the offset from 1900, so 1950 becomes index 50.
		int year_id = this.initYear - 1900;
		yearWheel.setCurrentItem(year_id);
		yearWheel.setVisibleItems(5);

		// month spinner
		monthAdapter = new NumericWheelAdapter(1, 12, "%02d");
		monthWheel.setAdapter(monthAdapter);
		monthWheel.setCurrentItem(this.initMonth - 1);
		monthWheel.setCyclic(false);
		monthWheel.setVisibleItems(5);
		
		// The hourStart wheel shows hours and the hourEnd wheel shows minutes.
		startHourWheel = (WheelView) this.findViewById(R.id.hourStart);
		endHourWheel = (WheelView) this.findViewById(R.id.hourEnd);
		
		// HH gives 0 to 23 and mm gives 0 to 59, matching the positions in the 24-hour and
		// 60-minute lists.
		int currentHour = Integer.parseInt(new SimpleDateFormat("HH").format(new Date()));
		int currentMinute = Integer.parseInt(new SimpleDateFormat("mm").format(new Date()));
		
		// These must be assigned before setupHours and setupMinutes run, since both read them for
		// the starting position.
		startHour = currentHour;
		startMinute = currentMinute;
		
		setupHours(startHourWheel);
		setupMinutes(endHourWheel);

		// day
		updateDayWheel(yearWheel, monthWheel, dayWheel);
		dayWheel.setCyclic(false);
		dayWheel.setVisibleItems(5);
	}
	
	// update the day spinner
	private void updateDayWheel(WheelView yearWheel, WheelView monthWheel, WheelView dayWheel) {

		// Picks 31, 30, 29 or 28 days for the selected month, with the Gregorian leap rule for
		// February. The day wheel then keeps the chosen day, capped at the month's last day.
		String[] truemonth = new String[] { "1", "3", "5", "7", "8", "10", "12" };
		String[] falsemonth = new String[] { "4", "6", "9", "11" };

		List<String> trueMonthList = Arrays.asList(truemonth);
		List<String> falseMonthList = Arrays.asList(falsemonth);

		int year_num = 1900 + yearWheel.getCurrentItem();
		// The first call keeps initDay, and later calls keep the wheel's current day. Moving from
		// day 31 to a 30-day month gives min(31, 30) - 1 = 29, which shows day 30.
		int selectedDay = (dayAdapter == null) ? this.initDay : dayWheel.getCurrentItem() + 1;

		if (trueMonthList.contains(String.valueOf(monthWheel.getCurrentItem() + 1))) {
			
			dayAdapter = new NumericWheelAdapter(1, 31, "%02d");
			
		} else if (falseMonthList.contains(String.valueOf(monthWheel.getCurrentItem() + 1))) {
			
			dayAdapter = new NumericWheelAdapter(1, 30, "%02d");
			
		} else if ((year_num % 4 == 0 && year_num % 100 != 0) || (year_num % 400 == 0)) {
			
			dayAdapter = new NumericWheelAdapter(1, 29, "%02d");
			
		} else {
			
			dayAdapter = new NumericWheelAdapter(1, 28, "%02d");
		}
		
		dayWheel.setAdapter(dayAdapter);
		dayWheel.setCurrentItem(Math.min(selectedDay, dayAdapter.getItemsCount()) - 1);
	}

	/**
	 * Builds "00" to "23" so that each list position equals its hour value.
	 */
	public void setupHours(WheelView hourWheel) {
		final List<String> hours = new ArrayList<String>();
		for (int j = 0; j < 24; j++) {
			if (j < 10) {
				hours.add("0" + j);
			} else {
				hours.add(j + "");
			}
		}

		hourWheel.setAdapter(new WheelAdapter() {
			@Override
			public String getItem(int index) {
				// Each call records the item being formatted, so the hour sent on submit is the
				// last index this wheel asked for.
				selectedHour = hours.get(index);
				return hours.get(index);
			}
			
			@Override
			public int getMaximumLength() {
				return 24;
			}
			
			@Override
			public int getItemsCount() {
				return 24;
			}
		});
		
		hourWheel.setCurrentItem(startHour);
	}
	
	/**
	 * Builds "00" to "59" so that each list position equals its minute value.
	 */
	public void setupMinutes(WheelView minuteWheel) {
		final List<String> minutes = new ArrayList<String>();
		for (int j = 0; j < 60; j++) {
			if (j < 10) {
				minutes.add("0" + j);
			} else {
				minutes.add(j + "");
			}
		}

		minuteWheel.setAdapter(new WheelAdapter() {
			@Override
			public String getItem(int index) {
				// Each call records the formatted minute, so submit sends whichever minute this
				// wheel asked for last.
				selectedMinute = minutes.get(index);
				return minutes.get(index);
			}
			
			@Override
			public int getMaximumLength() {
				return 60;
			}
			
			@Override
			public int getItemsCount() {
				return 60;
			}
		});
		
		minuteWheel.setCurrentItem(startMinute);
	}

	@Override
	public void onClick(View v) {
		
		// Submit sends the date adapters' last formatted text with the recorded hour and minute,
		// then closes the dialog. Cancel only closes the dialog.
		switch (v.getId()) {
		case R.id.tv_submit:
			listener.onDateTimeSet(yearAdapter.getCurrentText(), monthAdapter.getCurrentText(), dayAdapter.getCurrentText(), selectedHour, selectedMinute);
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
