package com.eldara.master.time;

/**
 * Receives the two-digit hour and minute picked in a TimeSelectDialog.
 */
public interface OnTimeSelectedListener {
	void onTimeSelected(String hour, String minute);
}
