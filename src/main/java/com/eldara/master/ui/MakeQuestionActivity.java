package com.eldara.master.ui;

import android.app.Activity;
import android.content.Intent;

/**
 * Asking a question. Smallest form the home jobs need; the help issue writes it fully.
 */
public class MakeQuestionActivity extends BaseActivity {
	public static MakeQuestionActivity instance;

	public static void start(Activity activity) {
		activity.startActivity(new Intent(activity, MakeQuestionActivity.class));
	}
}
