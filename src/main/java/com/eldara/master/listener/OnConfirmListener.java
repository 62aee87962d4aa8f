/*
 * Single no-argument callback, onConfirm, for implementers to handle confirmation.
 */
package com.eldara.master.listener;

public interface OnConfirmListener {

    public void onConfirm();
}
