/*
 * Paired no-argument callbacks, onOpen and onClose, one for each toggle state.
 */
package com.eldara.master.listener;

public interface OnToggleListener {

    void onOpen();

    void onClose();
}
