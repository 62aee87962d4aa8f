/*
 * Callback delivering a new int value to the implementer through onValueChanged.
 */
package com.eldara.master.listener;

public interface OnValueChangeListener {

    void onValueChanged(int value);
}
