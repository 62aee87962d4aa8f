/*
 * Callback receiving the AlertDialog, the clicked View and an int index.
 */
package com.eldara.master.listener;

import android.app.AlertDialog;
import android.view.View;

public interface OnDialogItemClickListener {

    void onItemClicked(AlertDialog dialog, View v, int index);
}
