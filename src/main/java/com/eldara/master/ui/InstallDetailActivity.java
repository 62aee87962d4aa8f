/*
 * Shows one installation order and lets the mechanic grab it or give it up. The order comes either
 * as a serialized OrderResult in the intent's "result" bundle or as an id/type pair that is
 * fetched from the server. Every server reply arrives in onSuccess or onFail and is told apart by
 * its request name. returnToQuestion is read from AppState.pushBean at creation and decides how
 * the screen leaves. When it is set, leaving restarts QuestionActivity as a new task; otherwise
 * the screen simply finishes, in some paths with result code 101. onDestroy clears pushBean.
 */
package com.eldara.master.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldara.log.BcbLogger;
import com.eldara.master.AppState;
import com.eldara.master.MasterApplication;
import com.eldara.master.R;
import com.eldara.master.common.DialogUtils;
import com.eldara.master.manager.ResourceNotifier;
import com.eldara.master.utils.HttpCallback;
import com.eldara.master.utils.TimeFormatUtils;
import com.eldara.master.utils.ToastUtils;
import com.eldara.master.widget.EmojiTextView;
import com.loopj.http.bcb.CMJsonCallback;
import com.loopj.http.bcb.CMRequestType;
import com.loopj.http.entity.BaseEntity;
import com.loopj.http.entity.InstallServerOneData;
import com.loopj.http.entity.OrderResult;
import com.loopj.http.entity.TipsInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

import org.apache.http.Header;

/**
 * 安装订单详情页
 */
public class InstallDetailActivity extends BaseActivity implements OnClickListener, HttpCallback,
        CMJsonCallback {

    /**
     * Loading overlay. It is shown while a request is pending and hidden again by every onSuccess
     * or onFail.
     */
    private RelativeLayout progressLayout;

    private TextView orderCodeText;

    private TextView orderTimeText;

    private TextView orderStatusText;

    private TextView userNameText;

    private TextView orderTypeText;

    private TextView carDetailText;

    private TextView carLocationText;

    private TextView installNeedText;

    private TextView receiveButton;

    private TextView discardButton;

    private ImageView backButton;

    private ImageView avatarImage;

    /**
     * Set from the intent bundle or from the order-info reply. While it is null, grab and give-up
     * taps send nothing.
     */
    private OrderResult orderResult;

    /**
     * Sent as subscribe_id when fetching order info. In the bundle path it is derived from
     * orderResult.
     */
    private String subscribeId;

    private String orderType;

    private LinearLayout buttonLayout;

    /**
     * When non-empty, the push message is marked read once the order-info reply arrives.
     */
    private String noticeId;

    /**
     * True when the screen was opened from a push. Leaving then goes through redirectToQuestion
     * instead of a plain finish.
     */
    private boolean returnToQuestion;

    private EmojiTextView tipsText;

    private RelativeLayout tipsLayout;

    /**
     * Set on a grab tap and cleared only when onSuccess handles the grab reply. Until then,
     * further taps send no new request.
     */
    private boolean receiving = false;

    /**
     * Same guard as receiving, for the give-up request.
     */
    private boolean discarding = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_install_detail);

        // Captured here because onDestroy nulls AppState.pushBean, so it can't be read later.
        if (AppState.pushBean != null) {
            returnToQuestion = true;
        } else {
            returnToQuestion = false;
        }
        // Must run first, because loadOrderFromIntent shows and hides the buttons found here.
        initViews();
        loadOrderFromIntent();
    }

    private void loadOrderFromIntent() {

        Intent intent = getIntent();
        if (intent != null) {
            // A bundle carries a ready order. Without one, the screen needs an "id" extra and
            // fetches the order.
            Bundle bundle = intent.getBundleExtra("result");
            if (bundle == null) {
                subscribeId = intent.getStringExtra("id");
                if (!TextUtils.isEmpty(subscribeId)) {
                    orderType = intent.getStringExtra("type");
                    noticeId = intent.getStringExtra("notice_id");
                    requestOrderInfo();

                } else {
                    // With neither a bundle nor an id there is nothing to show. The buttons are
                    // hidden and the dismiss of the dialog leaves the screen.
                    receiveButton.setVisibility(View.GONE);
                    discardButton.setVisibility(View.GONE);
                    showDialog("手慢啦，订单已经被抢走了！");
                }
            } else {
                // The bundle path shows the buttons at once. The fetch path shows them only when
                // the reply arrives.
                buttonLayout.setVisibility(View.VISIBLE);
                orderResult = (OrderResult) bundle.getSerializable("result");
                // The numeric id and type are turned into strings so later requests can send them
                // the same way as the extras.
                subscribeId = String.valueOf(orderResult.getId());
                orderType = String.valueOf(orderResult.getType());
                fillOrderViews();
            }
        }

    }

    /**
     * An empty message shows nothing. Otherwise one button dismisses the dialog, then either
     * redirects or finishes with code 101 and the original intent.
     */
    private void showDialog(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            DialogUtils.showCompleteOneDialog(new String[]{"", msg, "确定"}, this,
                    new DialogUtils.OptionCallback() {

                        @Override
                        public void onItemClicked(AlertDialog holderDialog, View view, int position) {
                            holderDialog.dismiss();
                            if (!redirectToQuestion()) {
                                setResult(101, getIntent());
                                finish();
                            }
                        }
                    });
        }
    }

    private void markMessageRead() {
        if (!TextUtils.isEmpty(noticeId)) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("id", noticeId);
            // No branch in onSuccess matches "read", so the reply to this request has no effect on
            // the screen.
            httpUtils.get("read", "http://api.app.example/api6.1/message/read/", params, this);
        }
    }

    private void requestOrderInfo() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", MasterApplication.uid);
        params.put("subscribe_id", subscribeId);
        params.put("type", orderType);
        try {
            // The overlay is shown before sending. If sending throws, the catch hides it again so
            // the screen is not stuck loading.
            progressLayout.setVisibility(View.VISIBLE);
            sender.getUseHeadWithTokenOnUI(getApplication(), CMRequestType.INSTALL_ORDER_INFO, params, "MNQW23XCVOPa", this);
        } catch (Exception e) {
            progressLayout.setVisibility(View.GONE);
            BcbLogger.debug("", e);
        }

    }

    /**
     * Everything runs in one try. The first exception stops the fill and leaves the remaining
     * views empty.
     */
    private void fillOrderViews() {
        try {
            TipsInfo tipsInfo = orderResult.getTips();
            // With no tips object, tipsLayout keeps whatever visibility the layout gave it.
            if (tipsInfo != null) {

                final String text = tipsInfo.getText();
                if (!TextUtils.isEmpty(text)) {
                    // The tip text is treated as HTML, so markup in it is rendered as styled text.
                    Spanned info0 = Html.fromHtml(text);
                    tipsText.setText(info0);
                    tipsLayout.setVisibility(View.VISIBLE);
                } else {
                    tipsLayout.setVisibility(View.GONE);
                }
                final String url = tipsInfo.getUrl();

                // A click handler is attached only when a URL exists. It opens WebViewActivity
                // with that URL and type "124".
                if (!TextUtils.isEmpty(url)) {
                    tipsLayout.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(InstallDetailActivity.this, WebViewActivity.class);
                            intent.putExtra("url", url);
                            intent.putExtra("type", "124");
                            startActivity(intent);
                        }
                    });
                }
            }
            orderCodeText.setText(orderResult.getOrder_id());
            // created_at is in seconds and formatDate receives milliseconds. For example,
            // 1500000000 becomes 1500000000000; the long literal keeps that product from
            // overflowing an int.
            orderTimeText.setText(TimeFormatUtils.formatDate(orderResult.getCreated_at() * 1000L));
            if (orderResult.getUser() != null) {
                ImageLoader.getInstance().displayImage(orderResult.getUser().getAvatar_file(), avatarImage, options);
            }
            // The order's own name wins; the user's name is the fallback. If both are missing, the
            // text stays unchanged.
            if (!TextUtils.isEmpty(orderResult.getName())) {
                userNameText.setText(orderResult.getName());
            } else if (orderResult.getUser() != null) {
                userNameText.setText(orderResult.getUser().getName());
            }
            orderTypeText.setText(orderResult.getType_desc());
            // The status line always shows the waiting-for-order text, whatever the order
            // contains.
            orderStatusText.setText(R.string.wait_order);
            carDetailText.setText(orderResult.getCar());
            installNeedText.setText(orderResult.getReason());
            carLocationText.setText(orderResult.getAddress());
        } catch (Exception e) {
            BcbLogger.debug("", e);
        }
    }

    private void initViews() {
        setTitlePadding(findViewById(R.id.rl_title));
        orderCodeText = (TextView) findViewById(R.id.et_order_code);
        orderTimeText = (TextView) findViewById(R.id.et_order_time);
        orderStatusText = (TextView) findViewById(R.id.et_order_status);
        userNameText = (TextView) findViewById(R.id.et_user);
        orderTypeText = (TextView) findViewById(R.id.et_type);
        progressLayout = (RelativeLayout) findViewById(R.id.rl_progress);
        carDetailText = (TextView) findViewById(R.id.et_car_detail);
        carLocationText = (TextView) findViewById(R.id.et_car_location);
        installNeedText = (TextView) findViewById(R.id.et_install_need);
        receiveButton = (TextView) findViewById(R.id.tv_order_receiving);
        discardButton = (TextView) findViewById(R.id.tv_order_discard);
        buttonLayout = (LinearLayout) findViewById(R.id.ll_btns);
        avatarImage = (ImageView) findViewById(R.id.iv_avatar);
        backButton = (ImageView) findViewById(R.id.iv_back);
        tipsLayout = (RelativeLayout) findViewById(R.id.rl_info);
        tipsText = (EmojiTextView) findViewById(R.id.etv_info);

        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText("订单详情");

        // All three clickable views share this activity's onClick, which switches on the view id.
        backButton.setOnClickListener(this);
        discardButton.setOnClickListener(this);
        receiveButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                // Without a push origin, listeners are notified and the screen finishes with code
                // 101. With a push origin, redirectToQuestion has already left the screen.
                if (!redirectToQuestion()) {
                    ResourceNotifier.getInstance().notifyListener();
                    this.setResult(101, getIntent());
                    InstallDetailActivity.this.finish();
                }
                break;
            case R.id.tv_order_discard:
                // Blocks repeated taps while a give-up request is pending.
                if (!discarding) {
                    discarding = true;
                    giveUpOrder();
                }
                break;
            case R.id.tv_order_receiving:
                if (!receiving) {
                    receiving = true;
                    rushOrder();
                }
                break;
        }
    }

    private void giveUpOrder() {

        try {
            // Nothing is sent until an order has been loaded.
            if (orderResult != null) {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("uid", MasterApplication.uid);
                params.put("type", orderType);
                params.put("subscribe_id", String.valueOf(orderResult.getId()));
                sender.postUseHeadWithTokenOnUI(getApplication(), CMRequestType.MECHANIC_GIVEUP_ORDER, params, "MNQW23XCVOPa", this);
                // The overlay is shown only after the send call returns. A send that throws never
                // shows it.
                progressLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            BcbLogger.debug("", e);
        }
    }

    private void rushOrder() {

        try {
            if (orderResult != null) {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("uid", MasterApplication.uid);
                params.put("type", orderType);
                params.put("subscribe_id", String.valueOf(orderResult.getId()));
                sender.postUseHeadWithTokenOnUI(getApplication(), CMRequestType.MECHANIC_INSTALL_RUSH, params, "MNQW23XCVOPa", this);
                progressLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            BcbLogger.debug("", e);
        }
    }

    @Override
    public void onSuccess(String url, Object obj, Header[] headers) {

        progressLayout.setVisibility(View.GONE);

        // Replies are routed by request name. The grab and give-up branches clear their flag
        // before reading the body.
        if ("install_rush".equals(url)) {
            receiving = false;
            BaseEntity entity = (BaseEntity) obj;
            if (entity != null) {
                // Code 0 means the grab worked; any other code is reported as the order being
                // taken already. Both dialogs notify listeners, then redirect or finish, with no
                // result code.
                if (entity.getCode() == 0) {
                    DialogUtils.showCompleteTwoDialog(new String[]{"抢单成功", "请到已抢订单中查看订单"},
                            InstallDetailActivity.this, new DialogUtils.OptionCallback() {
                                @Override
                                public void onItemClicked(AlertDialog holderDialog, View view, int position) {
                                    ResourceNotifier.getInstance().notifyListener();
                                    holderDialog.dismiss();
                                    if (!redirectToQuestion()) {
                                        InstallDetailActivity.this.finish();
                                    }
                                }
                            });

                } else {
                    DialogUtils.showCompleteTwoDialog(new String[]{"抢单失败", "手慢啦，订单已经被抢走了！"},
                            InstallDetailActivity.this, new DialogUtils.OptionCallback() {
                                @Override
                                public void onItemClicked(AlertDialog holderDialog, View view, int position) {
                                    ResourceNotifier.getInstance().notifyListener();
                                    holderDialog.dismiss();
                                    if (!redirectToQuestion()) {
                                        InstallDetailActivity.this.finish();
                                    }
                                }
                            });
                }
            }
        } else if ("install_giveup".equals(url)) {
            discarding = false;
            BaseEntity entity = (BaseEntity) obj;
            if (entity != null) {
                // On success, listeners are notified only when no redirect happens. On a nonzero
                // code, the server message is toasted and listeners are always notified before
                // leaving.
                if (entity.getCode() == 0) {
                    if (!redirectToQuestion()) {
                        ResourceNotifier.getInstance().notifyListener();
                        finish();
                    }
                } else {
                    ToastUtils.showToast(InstallDetailActivity.this, entity.getMessage());
                    ResourceNotifier.getInstance().notifyListener();
                    if (!redirectToQuestion()) {
                        finish();
                    }
                }
            }
        } else if ("install_order_info".equals(url)) {
            InstallServerOneData install = (InstallServerOneData) obj;
            if (install != null) {
                // The buttons and the mark-read call happen before the code is checked, so even a
                // failed lookup marks the notice read.
                buttonLayout.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(noticeId)) {
                    markMessageRead();
                }
                // Only code 0 with a non-null result fills the views. Every other case shows the
                // taken-order dialog and hides the buttons.
                if (install.getCode() == 0) {
                    orderResult = install.getResult();
                    if (orderResult == null) {
                        showDialog("手慢啦，订单已经被抢走了！");
                        buttonLayout.setVisibility(View.GONE);
                    } else {
                        fillOrderViews();
                    }
                } else {
                    showDialog("手慢啦，订单已经被抢走了！");
                    buttonLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Returns true after starting QuestionActivity and finishing, and callers then skip their own
     * finish. CLEAR_TASK with NEW_TASK makes QuestionActivity the root of a new task.
     */
    public boolean redirectToQuestion() {
        boolean redirect = false;
        if (returnToQuestion) {
            Intent intent = new Intent(this, QuestionActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            redirect = true;
            finish();
        }
        return redirect;
    }

    @Override
    public void onFail(String url, int statusCode, String desc, Header[] headers) {

        progressLayout.setVisibility(View.GONE);
        // A failed order lookup is reported as the order being taken. Any other failure gets the
        // timeout message. Both dialogs leave the screen when dismissed.
        if ("install_order_info".equals(url)) {
            showDialog("手慢啦，订单已经被抢走了！");
            buttonLayout.setVisibility(View.GONE);
        } else {
            showDialog("连接超时，请检查您的网络");
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean response = true;
        // From a push, a back key release repeats the redirectToQuestion route and returns true to
        // consume the key. Any other key release notifies listeners and defers to the default
        // handling.
        if (returnToQuestion && keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            Intent intent = new Intent(this, QuestionActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            finish();
        } else {
            ResourceNotifier.getInstance().notifyListener();
            response = super.onKeyUp(keyCode, event);
        }

        return response;
    }

    /**
     * Left empty; this screen handles its replies in onSuccess and onFail.
     */
    @Override
    public void onResponse(String url, String str, Header[] headers) {

    }
    @Override
    public void onFailure(int statusCode, String desc) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so that a later instance opened without a push does not take the
        // QuestionActivity route.
        AppState.pushBean = null;
    }
}
