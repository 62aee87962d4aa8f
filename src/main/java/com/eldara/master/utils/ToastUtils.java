package com.eldara.master.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
	/**
	 * Shows text in a short toast. A null context (a screen already destroyed) shows nothing.
	 */
	public static void showToast(Context context, String text) {
		if (context != null) {
			Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
		}
	}
}
