/*
 * Callback passing one int type code to the implementer through onSelect.
 */
package com.eldara.master.listener;

public interface OnSelectListener {

    void onSelect(int type);
}
