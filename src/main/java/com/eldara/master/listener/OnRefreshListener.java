/*
 * Single no-argument callback, onRefresh2, for implementers to run a refresh.
 */
package com.eldara.master.listener;

public interface OnRefreshListener {

    void onRefresh2();
}
