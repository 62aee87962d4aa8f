/*
 * Shows the user's account figures and lets them apply for a withdrawal. Two requests go out at
 * start: account info fills the five amount views, and the withdraw status decides whether the
 * apply button is enabled. An application sends the typed amount and disables the button. A
 * zero-code answer clears the input and repeats both start requests, while an error code or a
 * failed request turns the button back on. All answers arrive in onSuccess and are told apart by
 * tag.
 */
package com.eldara.master.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.eldara.log.BcbLogger;
import com.eldara.master.MasterApplication;
import com.eldara.master.R;
import com.eldara.master.utils.ToastUtils;
import com.loopj.http.bcb.CMJsonCallback;
import com.loopj.http.bcb.CMRequestType;
import com.loopj.http.entity.BaseEntity;
import com.loopj.http.entity.UserAccountInfoData;
import com.loopj.http.entity.UserAccountInfoResult;

import org.apache.http.Header;

import java.util.HashMap;

/**
 * 我的收益：账户余额、收入、支出、保证金，申请提现
 */
public class UserBankActivity extends BaseActivity implements View.OnClickListener, CMJsonCallback {
    private TextView balanceText, comingText, expenseText, withdrawText, bondText, statusText, applyButton;
    private EditText moneyEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (MasterApplication.getUser(this) == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_user_bank);
        balanceText = (TextView) findViewById(R.id.tv_balance);
        comingText = (TextView) findViewById(R.id.tv_coming);
        expenseText = (TextView) findViewById(R.id.tv_expense);
        withdrawText = (TextView) findViewById(R.id.tv_withdraw);
        bondText = (TextView) findViewById(R.id.tv_bond);
        statusText = (TextView) findViewById(R.id.tv_status);
        moneyEdit = (EditText) findViewById(R.id.et_money);
        applyButton = (TextView) findViewById(R.id.tv_apply);
        applyButton.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        // Each request gets a fresh params map, because the apply tap adds "money" to its own
        // copy.
        send(CMRequestType.USER_ACCOUNT_INFO, params());
        send(CMRequestType.APPLY_WITHDRAW_STATUS, params());
    }

    private HashMap<String, String> params() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", MasterApplication.uid);
        return params;
    }

    private void send(CMRequestType type, HashMap<String, String> params) {
        try {
            // The request goes out with the application context, and its answers still come to
            // this activity's callbacks; a send that throws is only logged.
            sender.postWithTokenOnUI(getApplication(), type, params, "", this);
        } catch (Exception e) {
            BcbLogger.debug("", e);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        } else if (v.getId() == R.id.tv_apply) {
            // Only emptiness is checked here; the amount text is sent as typed, so its range and
            // format are judged by the server's answer.
            String money = moneyEdit.getText().toString().trim();
            if (TextUtils.isEmpty(money)) {
                ToastUtils.showToast(this, "请输入提现金额");
                return;
            }
            HashMap<String, String> params = params();
            params.put("money", money);
            // The button stays disabled until the apply answer or a failure arrives, so a second
            // tap cannot send another application in the meantime.
            applyButton.setEnabled(false);
            send(CMRequestType.APPLY_WITHDRAW, params);
        }
    }

    @Override
    public void onSuccess(String tag, Object entity, Header[] headers) {
        // Late answers for a closing screen and null entities are dropped.
        if (isFinishing() || entity == null) {
            return;
        }
        if (TextUtils.equals("accountinfo", tag)) {
            UserAccountInfoResult r = ((UserAccountInfoData) entity).getResult();
            if (r != null) {
                balanceText.setText(money(r.getBalance()));
                comingText.setText(money(r.getComing()));
                expenseText.setText(money(r.getExpense()));
                // getWithdraw is turned into a string with String.valueOf before the same
                // empty-to-"0" rule is applied.
                withdrawText.setText(money(String.valueOf(r.getWithdraw())));
                bondText.setText(money(r.getBond()));
            }
        } else if (TextUtils.equals("status", tag)) {
            // 0：可以申请；其他：已有提现在处理中
            BaseEntity status = (BaseEntity) entity;
            // Code 0 means a new application may be made; any other code disables the button and
            // shows the server message as the reason.
            applyButton.setEnabled(status.getCode() == 0);
            statusText.setText(status.getCode() == 0 ? "" : status.getMessage());
        } else if (TextUtils.equals("apply", tag)) {
            BaseEntity result = (BaseEntity) entity;
            statusText.setText(result.getMessage());
            if (result.getCode() == 0) {
                moneyEdit.setText("");
                // After a successful application both the figures and the status are reloaded, and
                // the status answer decides whether the button comes back.
                send(CMRequestType.USER_ACCOUNT_INFO, params());
                send(CMRequestType.APPLY_WITHDRAW_STATUS, params());
            } else {
                applyButton.setEnabled(true);
            }
        }
    }

    /**
     * Null or empty amounts are shown as "0".
     */
    private static String money(String value) {
        return TextUtils.isEmpty(value) ? "0" : value;
    }

    @Override
    public void onFail(String tag, int statusCode, String message, Header[] headers) {
        // Only a failed application re-enables the button; failed loads just show the toast.
        if (TextUtils.equals("apply", tag)) {
            applyButton.setEnabled(true);
        }
        ToastUtils.showToast(this, "网络请求失败");
    }
}
