/*
 * Callback that receives a wheel with its old and new values.
 */
package com.eldara.master.time;

public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
