/*
 * Entry screen with register and login buttons, each starting its own activity. On create it runs
 * UpdateChecker only while AppState.needUpdateCheck is set, clearing the flag first so a recreated
 * activity does not check again. The Back key ends the whole process instead of just closing the
 * screen.
 */
package com.eldara.master.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.eldara.master.AppState;
import com.eldara.master.R;
import com.eldara.master.UpdateChecker;

public class MainActivity extends Activity implements OnClickListener {
	
	/**
	 * Points to the most recently created instance; it is set in onCreate and never cleared here.
	 */
	public static MainActivity instance = null;
	private TextView registerButton, loginButton;//注册、登陆结点
	private Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		instance = this;
		
		initViews();
		
		if(AppState.needUpdateCheck){
			AppState.needUpdateCheck = false;
			new UpdateChecker(context).check();
		}
	}

	public void initViews() {
		registerButton = (TextView) findViewById(R.id.tv_register);
		registerButton.setOnClickListener(this);
		
		loginButton = (TextView) findViewById(R.id.tv_login);
		loginButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_register:
			Intent intent = new Intent(context, RegisterOneActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_login:
			intent = new Intent(context, LoginActivity.class);
			startActivity(intent);
			break;
		}
	}

	

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// Back is consumed by returning true, and every other key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitApp();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/**
	 * 关闭主程序
	 */
	private void exitApp() {
		// The activity is finished and then the process is killed, so no other activity or state
		// in the app survives.
		this.finish();
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

}
