package com.eldara.master.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.eldara.master.R;

/**
 * The home screen that login, registration and pushes lead to.
 */
public class QuestionActivity extends BaseActivity {
	public static boolean isForeground = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.home_title);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isForeground = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isForeground = false;
	}

	/**
	 * Brings the home screen back to its first page.
	 */
	public void resetToHome() {
	}
}
