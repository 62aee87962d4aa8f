/*
 * Single no-argument callback, onAction, run by implementers when triggered.
 */
package com.eldara.master.listener;

public interface OnActionListener {

    void onAction();
}
