/*
 * Callback that receives a single int index through onIndexChanged.
 */
package com.eldara.master.listener;

public interface OnIndexChangeListener {  
	
	void onIndexChanged(int to);
}
