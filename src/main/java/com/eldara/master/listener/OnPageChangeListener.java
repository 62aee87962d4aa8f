/*
 * Two callbacks, each passing an int position: one for select, one for removal.
 */
package com.eldara.master.listener;

public interface OnPageChangeListener {

	void onPageSelected(int position);

	void onPageRemoved(int position);

}
