/*
 * Callback reporting an int position together with a String of text.
 */
package com.eldara.master.listener;

public interface OnItemUpdateListener {  
	
	void onItemUpdated(int position, String text);
}
