package com.eldara.master;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.eldara.master.ui.MainActivity;
import com.eldara.master.ui.QuestionActivity;

/**
 * The launcher. A logged-in user goes to the home screen, which also gets the push extras
 * ("type", "command", "qid") this screen was started with; anyone else goes to the register or
 * login choice.
 */
public class AppStartActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent;
		if (MasterApplication.getUser(this) != null) {
			intent = new Intent(this, QuestionActivity.class);
			if (getIntent().getExtras() != null) {
				intent.putExtras(getIntent().getExtras());
			}
		} else {
			intent = new Intent(this, MainActivity.class);
		}
		startActivity(intent);
		finish();
	}
}
