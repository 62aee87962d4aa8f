/*
 * Shows a fixed page from the activity_user_standrad layout, titled with the standard_title
 * string, whose back control closes the screen.
 */
package com.eldara.master.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldara.master.R;

public class UserStandardActivity extends Activity implements View.OnClickListener{

	private LinearLayout backLayout;
	private TextView titleView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_standrad);
		initViews();
	}
	

	public void initViews() {
		backLayout = (LinearLayout) findViewById(R.id.ll_back);
		titleView = (TextView) findViewById(R.id.tv_title);
		
		titleView.setText(getString(R.string.standard_title));
		backLayout.setOnClickListener(this);
	}

	/**
	 * Only the back layout is registered, and it finishes the activity.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ll_back:
			finish();
			break;
		}
	}
	
}
