/*
 * Lets the user pay for a just-created question with points, account balance or a third-party
 * channel, then shows a result screen. Points and balance go through settle, which posts uid,
 * AppState.questionId and the amount; onSuccess then deducts that amount from the cached user.
 * Picking a reward stores the amount in money and opens PayDialog, whose onPaySelected sends
 * choice 2 to the balance path and other values to RechargeManager. The static settleType records
 * which path ran so onSuccess knows which figure to reduce, and payHandler turns third-party
 * outcomes into the same result screen.
 */
package com.eldara.master.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldara.master.AppState;
import com.eldara.master.MasterApplication;
import com.eldara.master.R;
import com.eldara.master.alipay.PayResult;
import com.eldara.master.common.DialogUtils;
import com.eldara.master.pay.RechargeManager;
import com.eldara.log.BcbLogger;
import com.eldara.master.utils.PayDialog;
import com.eldara.master.utils.ToastUtils;
import com.eldara.master.widget.EmojiTextView;
import com.loopj.http.bcb.CMJsonCallback;
import com.loopj.http.bcb.CMRequestType;
import com.loopj.http.entity.AddQuestionPayResult;
import com.loopj.http.entity.Config;

import java.util.HashMap;

import org.apache.http.Header;

//添加问题选择支付方式Activity
public class QuestionAddNextActivity extends BaseActivity implements View.OnClickListener, PayDialog.PayMethodListener, CMJsonCallback {
    private RelativeLayout pointLayout; // 积分
    private RelativeLayout rewardLayout; // 赏金
    private ImageView backButton; // 左按钮
    /**
     * Set from the reward dialog and reset to 0 after a balance payment succeeds.
     */
    private float money; // 支付金额
    //0为积分 1为余额
    private static String settleType = "";
    /**
     * Set from the points dialog and reset to 0 after a points payment succeeds.
     */
    private int points; // 积分
    private RelativeLayout progressLayout; // 进度布局
    private PayDialog payConfirmDialog;
    private EmojiTextView ruleText; // 文字规则
    private RechargeManager payManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_add_next);
        initViews();
        showRules();
    }

    private void showRules() {
        Config config = MasterApplication.getConfig(getApplicationContext());
        if (config != null) {
            String[] ask_rule = config.getAsk_rule();
            StringBuffer buffer = new StringBuffer();
            // Each rule is followed by a blank line: ["a","b"] becomes "a\n\nb\n\n". A null config
            // leaves the layout's text.
            for (String rule : ask_rule) {
                buffer.append(rule + "\n\n");
            }
            ruleText.setText(buffer.toString());
        }
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        TextView titleText = (TextView) findViewById(R.id.navigation_title);
        titleText.setText("选择提问方式");
        pointLayout = (RelativeLayout) findViewById(R.id.rl_point);
        rewardLayout = (RelativeLayout) findViewById(R.id.rl_reward);
        backButton = (ImageView) findViewById(R.id.navigation_backButton);
        progressLayout = (RelativeLayout) findViewById(R.id.rl_progress);
        ruleText = (EmojiTextView) findViewById(R.id.etv_question_info);

        pointLayout.setOnClickListener(this);
        rewardLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        // Read on every click so the dialogs use the latest options.
        Config config = MasterApplication.getConfig(getApplicationContext());
        switch (view.getId()) {
            case R.id.navigation_backButton:
                finish();
                break;
            case R.id.rl_point:
                String uid = null;
                try {
                    // If getUser or getUid throws, uid stays null and the click then does nothing.
                    uid = MasterApplication.getUser(getApplicationContext()).getUid();
                } catch (Exception e) {
                }
                if (!TextUtils.isEmpty(uid)) {
                    if (config != null) {
                        // The offered choices come from config.getPoints.
                        DialogUtils.showRewardDialog(this, config.getPoints(), new DialogUtils.RewardCallback() {
                            @Override
                            public void onRewardSelected(AlertDialog dialog, float reward) {
                                // A zero or negative pick keeps the dialog open and only shows a
                                // toast.
                                if (reward <= 0.0f) {
                                    ToastUtils.showToast(QuestionAddNextActivity.this, "请选择支付的积分！");
                                } else {
                                    // The cast truncates: a pick of 10.9 becomes 10 points.
                                    points = (int) reward;
                                    payByPoints();
                                    dialog.dismiss();
                                }
                            }
                        }, 2);
                    } else {
                        ToastUtils.showToast(this, "用户异常，请尝试重新登陆！");
                    }
                }
                break;
            case R.id.rl_reward:
                if (config != null) {
                    // The offered amounts come from config.getRewards.
                    DialogUtils.showRewardDialog(this, config.getRewards(), new DialogUtils.RewardCallback() {
                        @Override
                        public void onRewardSelected(AlertDialog dialog, float reward) {
                            if (reward <= 0.0f) {
                                ToastUtils.showToast(QuestionAddNextActivity.this, "请选择支付的金额！");
                            } else {
                                money = reward;
                                // Built once and reused on later picks; its choice arrives in
                                // onPaySelected.
                                if (payConfirmDialog == null) {
                                    payConfirmDialog = new PayDialog(QuestionAddNextActivity.this);
                                }
                                payConfirmDialog.show(QuestionAddNextActivity.this, "确认支付", reward);
                                dialog.dismiss();
                            }
                        }
                    }, 1);
                } else {
                    ToastUtils.showToast(this, "用户异常，请尝试重新登陆！");
                }
                break;
            default:
                break;
        }
    }

    /**
     * 积分支付
     */
    private void payByPoints() {
        progressLayout.setVisibility(View.VISIBLE);
        // "0" marks the points path; onSuccess checks it to choose which figure to deduct.
        settleType = "0";
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", MasterApplication.uid);
        params.put("question_id", AppState.questionId);
        params.put("point", points + "");
        params.put("settle_type", settleType);
        settle(params);

    }

    @Override
    public void onSuccess(String url, Object response, Header[] headers) {
        progressLayout.setVisibility(View.GONE);
        BcbLogger.debug(url + ": " + response.toString() + "-------");
        // The intent is made before the checks, so a result screen opens for every reply.
        AddQuestionPayResult result = (AddQuestionPayResult) response;
        Intent intent = new Intent(this, QuestionPayResultActivtiy.class);
        if (null != result) {
            if (result.getCode() == 0) {
                if (settleType == "0") {
                    intent.putExtra("successful", true);
                    // Deducts the spent points from the cached user: 120 - 20 leaves 100.
                    int point = MasterApplication.getUser(this).getPoint() - points;
                    MasterApplication.getUser(this).setPoint(point);
                    points = 0;

                } else {
                    intent.putExtra("successful", true);
                    // Deducts the paid amount from the cached balance: 50.0 - 5.0 leaves 45.0.
                    float balance = (float) (MasterApplication.getUser(this).getBalance() / 1.0) - money;
                    MasterApplication.getUser(this).setBalance(balance);
                    money = 0.0f;

                }

            } else {
                // A non-zero code counts as a failed payment.
                intent.putExtra("successful", false);
            }

        } else {
            intent.putExtra("successful", false);
        }

        startActivity(intent);

    }

    @Override
    public void onFail(String url, int statusCode, String errorMessage, Header[] headers) {
        progressLayout.setVisibility(View.GONE);
        // Transport failures also end on the result screen, marked unsuccessful.
        Intent intent = new Intent(this, QuestionPayResultActivtiy.class);
        intent.putExtra("successful", false);
        startActivity(intent);
    }

    /**
     * 通过余额支付
     */
    private void payByBalance() {
        progressLayout.setVisibility(View.VISIBLE);
        settleType = "1";
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", MasterApplication.uid);
        params.put("question_id", AppState.questionId);
        params.put("money", money + "");
        params.put("settle_type", settleType);
        settle(params);
    }

    /** Pays with points or the balance; onSuccess reads the answer. */
    private void settle(HashMap<String, String> params) {
        try {
            // This activity is the callback, so failures reach onFail.
            sender.postWithTokenOnUI(this, CMRequestType.MASTER_CREATE_QUESTION_RECHARGE, params, "", this);
        } catch (Exception e) {
            BcbLogger.debug("", e);
        }
    }

    /**
     * Keeps the last choice from PayDialog; starts at 2.
     */
    private int payType = 2;

    @Override
    public void onPaySelected(int payType) {
        this.payType = payType;
        // 2 pays from the balance; 0 maps to PAY_BY_WX and any other value, such as 1, to
        // PAY_BY_ALI.
        if (payType == 2) {
            payByBalance();
        } else {
            // "2" marks the third-party path and is passed on to recharge.
            settleType = "2";
            RechargeManager.PayType thirdType = payType == 0 ? RechargeManager.PayType.PAY_BY_WX : RechargeManager.PayType.PAY_BY_ALI;
            if (payManager == null) {
                // Created once with payHandler, so third-party results come back as messages
                // below.
                payManager = new RechargeManager(payHandler, this);
            }
            payManager.recharge(money, settleType, thirdType, progressLayout);
        }
    }

    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // what 1 carries a result string parsed by PayResult; messages with other what values
            // besides 2082 are ignored.
            if (msg.what == 1) {
                String resultInfo = (String) msg.obj;
                PayResult payResult = new PayResult(resultInfo);
                String resultStatus = payResult.getResultStatus();
                boolean result = TextUtils.equals(resultStatus, "9000");
                if (TextUtils.equals(resultStatus, "8000")) {
                    result = true;
                }
                // “9000” 与 “8000” 均按成功处理
                Intent intent = new Intent(QuestionAddNextActivity.this, QuestionPayResultActivtiy.class);
                intent.putExtra("successful", result);
                startActivity(intent);
            } else if (msg.what == 2082) { // 微信: arg1 1 when paid
                Intent intent = new Intent(QuestionAddNextActivity.this, QuestionPayResultActivtiy.class);
                intent.putExtra("successful", msg.arg1 == 1);
                startActivity(intent);
            }
        }
    };
}
