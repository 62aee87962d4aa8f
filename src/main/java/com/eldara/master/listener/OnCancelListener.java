/*
 * Single no-argument callback, onCancel, for implementers to handle cancellation.
 */
package com.eldara.master.listener;

public interface OnCancelListener {

    void onCancel();
}
