/*
 * Edits the Alipay account used for payouts. The screen prefills the account and payee name from
 * the stored user, then posts the trimmed account. On a zero-code answer it stores the returned
 * user, asks UserNotifier to update its listeners and finishes with RESULT_OK. The progress layout
 * is shown while the request runs and hidden on both answer paths.
 */
package com.eldara.master.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.eldara.master.MasterApplication;
import com.eldara.master.R;
import com.eldara.master.manager.UserNotifier;
import com.eldara.master.model.UserBean;
import com.eldara.master.model.UserBeanResponse;
import com.eldara.master.utils.HttpCallback;
import com.eldara.master.utils.ToastUtils;
import com.google.gson.Gson;

import java.util.HashMap;

import org.apache.http.Header;

/**
 * Binds the Alipay account that payouts go to (rl_pay of the settings screens, request 101). A saved
 * account updates the stored user and notifies the user listeners, which clears the settings badge.
 */
public class UserApplyActivity extends BaseActivity implements View.OnClickListener, HttpCallback {

	private EditText alipayInput;
	private View progressLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_apply);
		alipayInput = (EditText) findViewById(R.id.et_alipay);
		progressLayout = findViewById(R.id.rl_progress);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_submit).setOnClickListener(this);
		UserBean user = MasterApplication.getUser(this);
		if (user != null) {
			alipayInput.setText(user.getAlipay());
			if (!TextUtils.isEmpty(user.getRealname())) {
				((TextView) findViewById(R.id.tv_realname)).setText("收款人：" + user.getRealname());
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_back) {
			finish();
			return;
		}
		// Any view other than back is handled as the submit tap; an entry of only spaces is
		// stopped here, because trimming leaves it empty.
		String account = alipayInput.getText().toString().trim();
		if (TextUtils.isEmpty(account)) {
			ToastUtils.showToast(this, "请输入支付宝账号");
			return;
		}
		progressLayout.setVisibility(View.VISIBLE);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("alipay", account);
		httpUtils.post("alipay", "https://api.service.example/api6.1/user/mechanicupdate", params, this);
	}

	@Override
	public void onResponse(String result, String tag, Header[] headers) {
		progressLayout.setVisibility(View.GONE);
		// A null parse result is reported as a network error, and a nonzero code is reported with
		// the server message.
		UserBeanResponse response = new Gson().fromJson(result, UserBeanResponse.class);
		if (response == null || response.getCode() != 0) {
			ToastUtils.showToast(this, response == null ? getString(R.string.network) : response.getMessage());
			return;
		}
		// The stored user is replaced before the notifier runs, so listeners that read it see the
		// new account.
		MasterApplication.setUser(response.getResult(), this);
		UserNotifier.getInstance().requestUpdate();
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onFailure(int statusCode, String tag) {
		progressLayout.setVisibility(View.GONE);
		ToastUtils.showToast(this, getString(R.string.network));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending requests are cancelled so that no answer reaches the closed screen.
		httpUtils.cancel();
	}
}
