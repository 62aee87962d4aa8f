/*
 * First registration step: checks that a phone number has no account yet, requests an SMS code for
 * it, verifies the code, and passes the phone and optional invite code to RegisterTwoActivity. All
 * three requests go through httpUtils with this activity as callback, and onResponse routes each
 * reply by its tag. A "role" reply leads to sendPhoneCode only for user_type -1, a "code" reply
 * starts the resend countdown, and a "data" reply opens the next step. The get-code button stays
 * disabled while a request is pending and while the countdown runs. countdown and timerTask are
 * shared between the timer's UI posts and the response handlers.
 */
package com.eldara.master.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldara.log.BcbLogger;
import com.eldara.master.MasterApplication;
import com.eldara.master.R;
import com.eldara.master.common.PhoneValidator;
import com.eldara.master.manager.UserNotifier;
import com.eldara.master.model.RoleResponse;
import com.eldara.master.model.UserBean;
import com.eldara.master.utils.HttpCallback;
import com.eldara.master.utils.KeyboardUtils;
import com.eldara.master.utils.ToastUtils;
import com.blueware.agent.android.instrumentation.GsonInstrumentation;
import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.google.gson.Gson;
import com.loopj.http.bcb.CMHttpSender;
import com.loopj.http.bcb.CMJsonCallback;
import com.loopj.http.bcb.CMRequestType;
import com.loopj.http.entity.ConfigResponseEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 校验验证码
 */
public class RegisterOneActivity extends BaseActivity implements View.OnClickListener, UserNotifier.UserListener, HttpCallback {

	public static final String TAG = RegisterOneActivity.class.getName();
	private Context context = this;
	private RelativeLayout rootLayout, nextLayout;
	private ProgressBar nextProgress;
	private EditText phoneEdit, codeEdit, inviteCodeEdit;
	private TextView getCodeText,titleText, readText, nextText, qq1Text, qqText;
	private ImageView closeButton;
	private LinearLayout readLayout;
	private CheckBox agreeCheckBox;
	private String phone;
	private String code;
	private String inviteCode;
	/**
	 * Seconds left before another code may be requested. onCodeResponse resets it to 60 before
	 * each countdown, and it ends at -1 once a countdown has run out.
	 */
	private int countdown =120;
	/**
	 * One timer for the activity's whole life. It is cancelled in onDestroy, after which it
	 * accepts no more tasks.
	 */
	private Timer timer;
	/**
	 * Null until the first successful code send. The response handlers test it together with
	 * countdown to decide whether the get-code button may be enabled.
	 */
	public TimerTask timerTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_one);
		timer = new Timer();
		loadConfig();
		initViews();
	}

	/**
	 * 请求底部信息
	 */
	private void loadConfig() {
		HashMap<String, String> formMap = new HashMap<String, String>();
		CMHttpSender sender = new CMHttpSender();
		try {
			// Exceptions thrown while sending are swallowed and onFail does nothing, so on any
			// failure the footer keeps its layout text.
			sender.get(this, CMRequestType.MECHANIC_CONFIG, formMap, new CMJsonCallback() {
				@Override
				public void onSuccess(String response, Object entity, Header[] headers) {
					ConfigResponseEntity config = null;
					try {
						config = (ConfigResponseEntity) entity;
					} catch (Exception e) {

						BcbLogger.debug("", e);
					}
					// Stores the config in the application, then shows the first two
					// register_bottom entries in the footer; a list shorter than two leaves the
					// footer unchanged. Exceptions here, including any caused by a config left
					// null by a failed cast, are only logged.
					try {
						MasterApplication.setConfig(config.getResult(), RegisterOneActivity.this);
						{
							if (config.getResult() != null) {
								List<String> list = config.getResult().getRegister_bottom();
								if (null != list && list.size() >= 2) {
									qq1Text.setText(list.get(0));
									qqText.setText(list.get(1));
								}
							}


						}
					} catch (Exception e) {

						BcbLogger.debug("", e);
					}
				}

				@Override
				public void onFail(String response, int statusCode, String message, Header[] headers) {

				}
			});
		} catch (Exception e) {

		}
	}

	public void initViews() {
		setTitlePadding(findViewById(R.id.iv_title_pic));
		rootLayout = (RelativeLayout) findViewById(R.id.rl_root);
		nextLayout = (RelativeLayout) findViewById(R.id.rl_next);
		nextProgress = (ProgressBar) findViewById(R.id.pb_next);
		closeButton = (ImageView) findViewById(R.id.iv_title_btn_left);
		readLayout = (LinearLayout) findViewById(R.id.ll_read);
		titleText=(TextView) findViewById(R.id.tv_title);
		getCodeText = (TextView) findViewById(R.id.tv_getcode);
		readText = (TextView) findViewById(R.id.tv_read);
		phoneEdit = (EditText) findViewById(R.id.et_tel);
		codeEdit = (EditText) findViewById(R.id.et_code);
		inviteCodeEdit = (EditText) findViewById(R.id.et_inviteCode);
		nextText = (TextView) findViewById(R.id.tv_next);
		agreeCheckBox = (CheckBox) findViewById(R.id.cb_agree);
		qq1Text = (TextView) findViewById(R.id.tv_qq1);
		qqText = (TextView) findViewById(R.id.tv_qq);

		getCodeText.setOnClickListener(this);
		readLayout.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		rootLayout.setOnClickListener(this);
		nextLayout.setOnClickListener(this);

		// Removed again in onDestroy. Of the listener callbacks, only onRegion does anything.
		UserNotifier.getInstance().addListener(this);
		closeButton.setImageDrawable(getResources().getDrawable(R.drawable.iv_close));

		// Colours the agreement text blue from character offset 5 to the end, leaving the first
		// five characters in the default colour. The text must be at least five characters long,
		// or setSpan throws.
		SpannableString read = new SpannableString(readText.getText().toString());
		titleText.setText(getString(R.string.register_one_title));
		read.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), 5,
				readText.getText().toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		readText.setText(read);
	}

	/**
	 * The trimmed phone is checked before any network call. An empty or malformed number only
	 * shows a toast.
	 */
	public void onGetCodeClick() {
		phone = phoneEdit.getText().toString().trim();
		if ("".equals(phone)) {
			ToastUtils.showToast(context, "请输入您的手机号");

		} else if (!PhoneValidator.isValidPhone(phone)) {
			ToastUtils.showToast(context, "手机号错误，请重新输入");

		} else {
			checkRole();
		}
	}

	/**
	 * 查询手机号的用户角色
	 */
	public void checkRole() {
		// Disabled until the role reply arrives, so repeated taps cannot send duplicate queries.
		// The role branch of onResponse re-enables it; onFailure re-enables it only when no
		// countdown is running.
		getCodeText.setEnabled(false);
		HashMap<String, String> formMap = new HashMap<String, String>();
		formMap.put("phone", phone);
		// The "role" tag routes the reply back into onResponse.
		httpUtils.get("role", "http://api.carhelper.example/api6.1/user/role", formMap, this);
	}

	/**
	 * 发送验证码
	 */
	private void sendPhoneCode() {
		// Disabled again because the role branch re-enabled it just before calling here. On
		// success, onCodeResponse keeps it disabled until the countdown ends.
		getCodeText.setEnabled(false);
		HashMap<String, String> formMap = new HashMap<String, String>();
		formMap.put("phone", phone);
		httpUtils.get("code", "http://api.carhelper.example/api6.1/code/getphonecode/", formMap, this);
	}

	public void validateAndVerify() {
		// The phone is read untrimmed here, while the invite code is trimmed. The checks run in
		// this order: phone present, code present, agreement ticked, phone format.
		phone = phoneEdit.getText().toString();
		code = codeEdit.getText().toString();
		inviteCode = inviteCodeEdit.getText().toString().trim();
		if (phone.equals("")) {
			ToastUtils.showToast(context, "请输入您的手机号");

		} else if (code.equals("")) {
			ToastUtils.showToast(context, "请输入验证码");

		} else if (!agreeCheckBox.isChecked()) {
			ToastUtils.showToast(context, "请认真阅读修车助手协议");

		} else if (!PhoneValidator.isValidPhone(phone)) {
			ToastUtils.showToast(context, "手机号错误，请重新输入");

		} else {
			verifyPhoneCode();
		}

	}

	/**
	 * 校验验证码
	 */
	public void verifyPhoneCode() {
		// Locks both buttons and swaps the next label for a spinner. The "data" branch of
		// onResponse or onFailure undoes all four changes.
		nextLayout.setEnabled(false);
		getCodeText.setEnabled(false);
		nextText.setVisibility(View.GONE);
		nextProgress.setVisibility(View.VISIBLE);

		HashMap<String, String> formMap = new HashMap<String, String>();
		formMap.put("phone", phone);
		formMap.put("code", code);
		// The invite parameter is sent only when the trimmed field is non-empty.
		if (!inviteCode.equals("")) {
			formMap.put("invite", inviteCode);
		}
		httpUtils.get("data", "http://api.carhelper.example/api6.1/code/verifyphonecode/", formMap, this);
	}

	/**
	 * 处理发送验证码返回结果
	 * 
	 * @param response
	 */
	public void onCodeResponse(String response) {
		try {
			JSONObject jsonO = JSONObjectInstrumentation.init(response);
			int code = jsonO.getInt("code");
			if (code == 0) {
				// Each tick runs on the UI thread. With countdown at 60, the first tick fires at
				// once and shows "60S", the next second shows "59S", and so on. The tick that sees
				// 0 re-enables and relabels the button and cancels the task. The decrement after
				// it leaves countdown at -1, the value the response handlers test with countdown <
				// 0.
				timerTask = new TimerTask() {
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (countdown <= 0) {
									getCodeText.setEnabled(true);
									getCodeText.setText(getString(R.string.login_getCode));
									timerTask.cancel();

								} else {
									getCodeText.setText(countdown + "S");
								}
								countdown--;
							}
						});
					}
				};

				// Reset right before scheduling, so every successful send restarts a full
				// 60-second window whatever the field held before.
				countdown = 60;
				timer.schedule(timerTask, 0, 1000);
			} else {
				// On a server refusal the button is re-enabled at once and the server's message is
				// shown.
				getCodeText.setEnabled(true);
				ToastUtils.showToast(context, jsonO.getString("message"));
			}
		} catch (Exception e) {
			BcbLogger.error(TAG + ": " + e.toString());
			ToastUtils.showToast(context, "用户信息异常");
			getCodeText.setEnabled(true);
		}
	}

	/**
	 * 处理校验验证码返回结果
	 * 
	 * @param response
	 */
	public void onVerifyResponse(String response) {
		try {
			JSONObject jsonO = JSONObjectInstrumentation.init(response);
			int code = jsonO.getInt("code");
			// Only code 0 advances. The phone and invite code go out as extras that
			// RegisterTwoActivity reads back under the same keys; this activity is not finished
			// here.
			if (code == 0) {
				Intent intent = new Intent(context, RegisterTwoActivity.class);
				intent.putExtra("phone", phone);
				intent.putExtra("inviteCode", inviteCode);
				startActivity(intent);
			} else {
				ToastUtils.showToast(context, jsonO.getString("message"));
			}
		} catch (Exception e) {
			BcbLogger.error(TAG + ": " + e.toString());
		}
	}

	@Override
	public void onClick(View v) {
		// Tapping the root background only hides the keyboard. The agreement row opens the terms
		// page in WebViewActivity.
		switch (v.getId()) {
		case R.id.tv_getcode:
			onGetCodeClick();
			break;
		case R.id.iv_title_btn_left:
			finish();
			break;
		case R.id.rl_root:
			KeyboardUtils.hideSoftInput(context, v);
			break;
		case R.id.ll_read:
			Intent intent = new Intent(context, WebViewActivity.class);
			intent.putExtra("url", "http://api.carhelper.example/api6.1/web/xieyi/");
			startActivity(intent);
			break;
		case R.id.rl_next:
			KeyboardUtils.hideSoftInput(context, v);
			validateAndVerify();
			break;
		}
	}

	public void hintKb(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	@Override
	public void onUserLogin(UserBean user) {

	}

	@Override
	public void onUserLogout() {

	}

	@Override
	public void onUserUpdate() {

	}

	@Override
	public void onRegion() {
		// RegisterTwoActivity calls changeRegion on the same notifier after a successful
		// registration.
		finish();
	}

	@Override
	public void onResponse(String res, String tag, Header[] headers) {
		if (tag.equals("code")) {
			onCodeResponse(res);
		} else if (tag.equals("role")) {
			// The button is re-enabled first, so it stays usable after either refusal toast. Only
			// user_type -1 sends a code; a value outside 1, 0 and -1 does nothing at all.
			getCodeText.setEnabled(true);
			Gson gson = new Gson();
			RoleResponse response = GsonInstrumentation.fromJson(gson,res,RoleResponse.class);
			if (response.getCode() == 0) {
				if (response.getResult().getUser_type() == 1) {
					ToastUtils.showToast(context, "手机号已被注册");
				} else if (response.getResult().getUser_type() == 0) {
					ToastUtils.showToast(context, "此手机号已是车主，无法注册");
				} else if (response.getResult().getUser_type() == -1) {
					sendPhoneCode();
				}
			} else {
				ToastUtils.showToast(context, response.getMessage());
			}
		} else if (tag.equals("data")) {
			nextLayout.setEnabled(true);
			// Enables get-code only if no countdown was ever started or the last one has run out,
			// with countdown at -1. During a countdown it stays disabled.
			getCodeText.setEnabled(timerTask == null || countdown < 0);
			nextText.setVisibility(View.VISIBLE);
			nextProgress.setVisibility(View.GONE);
			onVerifyResponse(res);
		}
	}

	@Override
	public void onFailure(int res, String msg) {
		nextLayout.setEnabled(true);
		// Same restore as the "data" branch. It runs for a failure of any of the three requests,
		// so a failed role or code request also resets the next button.
		getCodeText.setEnabled(timerTask == null || countdown < 0);
		nextText.setVisibility(View.VISIBLE);
		nextProgress.setVisibility(View.GONE);
		ToastUtils.showToast(context, getString(R.string.network));
	}

	@Override
	protected void onDestroy() {
		UserNotifier.getInstance().removeListener(this);
		// Cancelling the timer also discards a running countdown task, so it schedules no more
		// ticks.
		timer.cancel();
		super.onDestroy();
	}
}
