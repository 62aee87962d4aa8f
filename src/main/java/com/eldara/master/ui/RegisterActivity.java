/*
 * Shows the choice offered after registration. One button opens CompleteActivity to add documents;
 * the other opens QuestionActivity and closes this screen. The hint and supplement texts come from
 * the config's register-success words when present, otherwise from built-in defaults. The screen
 * registers as an InitNotifier listener, and its onInit closes it. Back ends the whole process.
 */
package com.eldara.master.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldara.master.MasterApplication;
import com.eldara.master.R;
import com.eldara.master.common.CacheUtils;
import com.eldara.master.manager.InitNotifier;
import com.umeng.analytics.MobclickAgent;

/**
 * 注册成功后提供选择：补充认证资料或先去看看
 */
public class RegisterActivity extends BaseActivity implements OnClickListener, InitNotifier.InitListener2 {

	/**
	 * Set to the most recently created screen. Cleared when that screen is destroyed.
	 */
	public static RegisterActivity instance;
	private TextView skipHintView, completeButton, supplementView, browseButton,titleView;
	private Context context = this;
	private ImageView closeButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initViews();
	}

	public void initViews() {
		// Set here, and cleared in onDestroy only while it still points at this screen.
		instance = this;
		setTitlePadding(findViewById(R.id.register_title));
		// Each time this screen is built, "userPoint" is cached as the string "false".
		CacheUtils.putValue(context, "userPoint", "false");
		closeButton = (ImageView) findViewById(R.id.iv_close);
		closeButton.setVisibility(View.GONE);
		skipHintView = (TextView) findViewById(R.id.tv_skip_hint);
		completeButton = (TextView) findViewById(R.id.tv_complete);
		titleView = (TextView) findViewById(R.id.tv_title);
		browseButton = (TextView) findViewById(R.id.tv_look);
		supplementView = (TextView) findViewById(R.id.tv_supplement);
		titleView.setText(getString(R.string.register_title));
		InitNotifier.getInstance().addListener(this);
		
		String skipHint = "需要您补充认证资料，通过认证立得<font color='"+ getResources().getColor(R.color.read)+ "'>¥10现金</font>";
		String supplement = getString(R.string.register_supplement);

		// All three checks must pass before getText2 is read. If any part is null, the defaults
		// above are kept.
		if (MasterApplication.getConfig(context) != null
				&& MasterApplication.getConfig(context).getWords() != null
				&& MasterApplication.getConfig(context).getWords().getRegister_success() != null) {

			// 使用配置的注册成功文案
			skipHint = MasterApplication.getConfig(context).getWords().getRegister_success().getText2();
			// "<highlight>x</highlight>" becomes a font tag with the read color around x, matching
			// the default text's styling.
			skipHint = skipHint.replace("<highlight>","<font color='"+ getResources().getColor(R.color.read)+"'>");
			skipHint = skipHint.replace("</highlight>", "</font>");
			supplement = MasterApplication.getConfig(context)
					.getWords().getRegister_success().getText1();
		}

		// 设置文字
		supplementView.setText(supplement);
		skipHintView.setText(Html.fromHtml(skipHint));
		String brower = "<font color='" + getResources().getColor(R.color.tv_hint) + "'>稍后完善资料,</font>先去看看";
		browseButton.setText(Html.fromHtml(brower));
		completeButton.setOnClickListener(this);
		browseButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.tv_complete:
			MobclickAgent.onEvent(context,"Reg_fillDoc");
			Intent intent =	new Intent(context, CompleteActivity.class);
			// Sends "from" as true to CompleteActivity.
			intent.putExtra("from",true);
			startActivity(intent);
			break;
		case R.id.tv_look:
			MobclickAgent.onEvent(context,"Reg_Direct");
			startActivity(new Intent(context, QuestionActivity.class));
			this.finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Back ends the process. Returning true consumes the event. Other keys are handled normally.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		exitApp();

		return true;
	}

	@Override
	protected void onDestroy() {
		// The identity check keeps the destruction of an older screen from clearing a newer
		// screen's reference.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	private void exitApp() {
		finish();
		// finish runs first, then the process is killed, so the app does not fall back to an
		// earlier screen.
		Process.killProcess(Process.myPid());
		System.exit(0);
	}

	@Override
	public void onInit() {
		// 完善资料成功后关闭本界面
		this.finish();
	}
}
