/*
 * Dialog for picking an hour and a minute, built on TimeRangeDialog. It overrides the start-wheel
 * setup to show hours 00 to 23 and the end-wheel setup to show minutes 00 to 59. Both wheels open
 * at the clock time read in the constructor. Each adapter stores the last item it formatted into
 * selectedHour or selectedMinute, and submit passes those two strings to the inherited listener.
 */
package com.eldara.master.time;

import android.content.Context;
import android.view.View;

import com.eldara.master.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TimeSelectDialog extends TimeRangeDialog {

	/**
	 * Clock time from the constructor, used directly as the starting index of each wheel.
	 */
	protected int initHour = 0;
	protected int initMinute = 0;
	/**
	 * Overwritten by the adapters on each getItem call, and an unpadded "0" before the first call.
	 */
	protected String selectedHour = "0";
	protected String selectedMinute = "0";
	
	public TimeSelectDialog(Context context, OnTimeSelectedListener listener, int screenWidth, int screenHigh) {
		super(context, listener, screenWidth, screenHigh);
		
		// HH parses to 0 to 23 and mm to 0 to 59, which match the positions in the hour and minute
		// lists.
		SimpleDateFormat sh = new SimpleDateFormat("HH");
		SimpleDateFormat sm = new SimpleDateFormat("mm");
		
		this.initHour = Integer.parseInt(sh.format(new Date()));
		this.initMinute = Integer.parseInt(sm.format(new Date()));
	}
	
	@Override
	public void setupStartWheel(WheelView startWheel) {
		final List<String> hours = new ArrayList<String>();
		for (int j = 0; j < 24; j++) {
			if (j < 10) {
				hours.add("0" + j);
			} else {
				hours.add(j + "");
			}
		}

		startWheel.setAdapter(new WheelAdapter() {
			@Override
			public String getItem(int index) {
				// Records each formatted hour, so submit sends the last index this wheel asked
				// for.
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
		
		startWheel.setCurrentItem(initHour);
	}
	
	@Override
	public void setupEndWheel(WheelView endWheel) {
		final List<String> minutes = new ArrayList<String>();
		for (int j = 0; j < 60; j++) {
			if (j < 10) {
				minutes.add("0" + j);
			} else {
				minutes.add(j + "");
			}
		}

		endWheel.setAdapter(new WheelAdapter() {
			@Override
			public String getItem(int index) {
				// Records each formatted minute, so submit sends the last index this wheel asked
				// for.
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
		
		endWheel.setCurrentItem(initMinute);
		
	}

	@Override
	public void onClick(View v) {
		
		// Submit sends the recorded hour and minute, such as "09" and "05", then closes the
		// dialog. Cancel only closes the dialog.
		switch (v.getId()) {
		case R.id.tv_submit:
			listener.onTimeSelected(selectedHour, selectedMinute);
			dismiss();
			break;
			
		case R.id.tv_cancle:
			dismiss();
			break;
		}
	}

}
