/*
 * Lets a logged-in user top up the bond. The screen loads the current bond, reads an amount, opens
 * a pay dialog and passes the chosen pay type to RechargeManager. Payment results come back as
 * Handler messages to PayResultHandler, which shows text through showResult. A paid result clears
 * the amount and reloads the account, so the bond figure updates. money is set by the recharge tap
 * and read later by submit, so the dialog must be shown before submit is called.
 */
package com.eldara.master.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.eldara.log.BcbLogger;
import com.eldara.master.MasterApplication;
import com.eldara.master.R;
import com.eldara.master.alipay.PayResult;
import com.eldara.master.pay.RechargeManager;
import com.eldara.master.utils.MasterPayDialog;
import com.eldara.master.utils.ToastUtils;
import com.loopj.http.bcb.CMJsonCallback;
import com.loopj.http.bcb.CMRequestType;
import com.loopj.http.entity.UserAccountInfoData;
import com.loopj.http.entity.UserAccountInfoResult;

import org.apache.http.Header;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * 保证金充值：微信或支付宝付款，结果由 PayResultHandler 显示
 */
public class RechargeActivity extends BaseActivity implements View.OnClickListener, MasterPayDialog.PayCallback, CMJsonCallback {
    /** mechanic/accountrecharge from_type of a bond recharge ("1" consult, "2" question) */
    private static final String FROM_BOND = "3";
    private TextView bondText, resultText;
    private EditText moneyEdit;
    private View progressLayout;
    private MasterPayDialog payDialog;
    private RechargeManager rechargeManager;
    /**
     * Amount parsed on the last accepted recharge tap; submit sends this value, so it has to stay
     * set while the dialog is open.
     */
    private double money;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a stored user there is no account to show, so the screen closes before any view
        // is set up, and the return skips the rest of onCreate.
        if (MasterApplication.getUser(this) == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_recharge);
        bondText = (TextView) findViewById(R.id.tv_bond);
        resultText = (TextView) findViewById(R.id.tv_pay_result);
        moneyEdit = (EditText) findViewById(R.id.et_money);
        progressLayout = findViewById(R.id.rl_progress);
        findViewById(R.id.tv_recharge).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        loadAccount();
    }

    private void loadAccount() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", MasterApplication.uid);
        try {
            // The answer arrives in onSuccess, which fills the bond text; an exception thrown by
            // the send is only logged, and the bond view keeps its layout value.
            sender.postWithTokenOnUI(getApplication(), CMRequestType.USER_ACCOUNT_INFO, params, "", this);
        } catch (Exception e) {
            BcbLogger.debug("", e);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        } else if (v.getId() == R.id.tv_recharge) {
            try {
                // Blank or non-numeric input becomes 0: for example "abc" fails to parse, money is
                // 0, and the toast below is shown instead of the dialog.
                money = Double.parseDouble(moneyEdit.getText().toString().trim());
            } catch (NumberFormatException e) {
                money = 0;
            }
            if (money <= 0) {
                ToastUtils.showToast(this, "请输入充值金额");
                return;
            }
            // The dialog is created once and reused on later taps.
            if (payDialog == null) {
                payDialog = new MasterPayDialog(this);
            }
            payDialog.show(this, money, getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
        }
    }

    @Override
    public void toRecharge() {
    }

    @Override
    public void submit(int payType) {
        resultText.setText("");
        if (rechargeManager == null) {
            // The manager is built on first use and kept, so every later payment reports to the
            // same handler, which holds this activity only through a weak reference.
            rechargeManager = new RechargeManager(new PayResultHandler(this), this);
        }
        // Pay type 1 from the dialog selects Alipay and any other value selects WeChat;
        // progressLayout is passed over for the manager to use while paying.
        rechargeManager.recharge(money, FROM_BOND, payType == 1 ? RechargeManager.PayType.PAY_BY_ALI : RechargeManager.PayType.PAY_BY_WX, progressLayout);
    }

    private void showResult(boolean paid, String text) {
        resultText.setText(text);
        if (paid) {
            moneyEdit.setText("");
            loadAccount();
        }
    }

    @Override
    public void onSuccess(String tag, Object entity, Header[] headers) {
        // Answers that arrive after the screen has started closing are dropped; a missing result
        // or an empty bond shows "0".
        if (!isFinishing() && entity instanceof UserAccountInfoData) {
            UserAccountInfoResult r = ((UserAccountInfoData) entity).getResult();
            bondText.setText(r == null || TextUtils.isEmpty(r.getBond()) ? "0" : r.getBond());
        }
    }

    @Override
    public void onFail(String tag, int statusCode, String message, Header[] headers) {
        ToastUtils.showToast(this, "网络请求失败");
    }

    /**
     * Static with a weak reference, so a late payment answer does not keep a closed activity
     * alive; messages for a collected or finishing activity are ignored.
     */
    static class PayResultHandler extends Handler {
        private final WeakReference<RechargeActivity> activityRef;

        PayResultHandler(RechargeActivity activity) {
            activityRef = new WeakReference<RechargeActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            RechargeActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // The raw result string in msg.obj is parsed. Status "9000" counts as paid, "8000"
            // shows the pending text without reloading, and any other status is shown as a
            // failure.
            if (msg.what == 1) { // 支付宝
                String status = new PayResult((String) msg.obj).getResultStatus();
                if (TextUtils.equals(status, "9000")) {
                    activity.showResult(true, "支付成功");
                } else if (TextUtils.equals(status, "8000")) {
                    activity.showResult(false, "支付结果确认中");
                } else {
                    activity.showResult(false, "支付失败");
                }
            } else if (msg.what == 2082) { // 微信
                // arg1 == 1 is the only paid case here; messages with any other what value are
                // ignored.
                activity.showResult(msg.arg1 == 1, msg.arg1 == 1 ? "支付成功" : "支付失败");
            }
        }
    }
}
