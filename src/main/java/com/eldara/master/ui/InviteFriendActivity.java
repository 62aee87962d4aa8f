/*
 * Shows the user's invite code with a promotional text and offers sharing through WeChat or QQ, or
 * opening the contacts screen with the code. onCreate fills the text, from app config when
 * present, then fetches the code. Until the code arrives the page shows a loading pane, and it
 * switches to a retry pane on failure. The fetched code is kept in inviteCode, which the share
 * text and the contacts intent read. The page registers with StringNotifier and UserNotifier while
 * alive; a string value shows a logout dialog and a logout finishes it. Every share callback
 * finishes the page.
 */
package com.eldara.master.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.eldara.master.MasterApplication;
import com.eldara.master.R;
import com.eldara.master.common.DialogUtils;
import com.eldara.master.share.ShareContent;
import com.eldara.master.share.ShareHelper;
import com.eldara.master.share.ShareParams;
import com.eldara.master.manager.StringNotifier;
import com.eldara.master.manager.UserNotifier;
import com.eldara.master.model.InviteResponse;
import com.eldara.master.model.UserBean;
import com.eldara.master.utils.HttpCallback;
import com.eldara.master.utils.PermissionRequester;
import com.eldara.master.utils.PermissionsActivity;
import com.eldara.master.utils.ToastUtils;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.apache.http.Header;

/**
 * 邀请注册页
 */
public class InviteFriendActivity extends BaseActivity implements OnClickListener, PlatformActionListener,
        StringNotifier.StringListener, UserNotifier.UserListener, HttpCallback {

    private ImageView backButton;

    private RelativeLayout progressLayout;

    private TextView inviteCodeText;

    private TextView inviteText1;

    private TextView inviteText2;

    private TextView retryText;

    private TextView titleText;

    private Button wechatButton;

    private Button qqButton;

    private Button friendsButton;

    private RelativeLayout contentLayout;

    private LinearLayout networkErrorLayout;

    /**
     * Alias for this activity, used for analytics, toasts and intents.
     */
    private Context context = this;

    /**
     * Null until onResponse receives code 0.
     */
    private String inviteCode;

    private ShareHelper shareHelper;

    private ShareParams shareContent;

    /**
     * Requested with code 122 before the contacts screen opens.
     */
    private String[] contactPermissions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_frends);

        initViews();
        refreshInviteText();
        requestInviteCode();
        initShareHelper();
    }

    public void initViews() {
        // ShareSDK is also initialised before each share and stopped in onDestroy.
        ShareSDK.initSDK(this);
        contactPermissions = new String[]{Manifest.permission.READ_CONTACTS};
        progressLayout = (RelativeLayout) findViewById(R.id.rl_progress);
        networkErrorLayout = (LinearLayout) findViewById(R.id.ll_network);
        contentLayout = (RelativeLayout) findViewById(R.id.rl_root);
        inviteCodeText = (TextView) findViewById(R.id.tv_inviteCode);
        backButton = (ImageView) findViewById(R.id.iv_back);
        retryText = (TextView) findViewById(R.id.tv_retry);
        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText(getString(R.string.invite_title));

        inviteText1 = (TextView) findViewById(R.id.tv_text1);
        inviteText2 = (TextView) findViewById(R.id.tv_text2);
        wechatButton = (Button) findViewById(R.id.bt_wechat);
        qqButton = (Button) findViewById(R.id.bt_qq);
        friendsButton = (Button) findViewById(R.id.bt_friends);

        backButton.setOnClickListener(this);
        wechatButton.setOnClickListener(this);
        qqButton.setOnClickListener(this);
        friendsButton.setOnClickListener(this);
        retryText.setOnClickListener(this);
        setTitlePadding(findViewById(R.id.rl_title));
        UserNotifier.getInstance().addListener(this);
        StringNotifier.getInstance().addListener(this);
    }

    public void refreshInviteText() {
        // Default text. The resource colour integer is inserted into a font tag that Html.fromHtml
        // turns into colour.
        String text = "您即可获得返现<font color='" + getResources().getColor(R.color.read) + "'>" + "¥20元" + "</font>";
        String str1 = getString(R.string.invite_text1);
        // The config override is used only when config, words and inviter are all non-null.
        if (MasterApplication.getConfig(context) != null && MasterApplication.getConfig(context).getWords() != null
                && (MasterApplication.getConfig(context).getWords().getInviter() != null)) {
            // The custom highlight tags become font tags. For example,
            // "<highlight>¥20</highlight>" becomes "<font color='…'>¥20</font>" before HTML
            // parsing.
            text = MasterApplication.getConfig(this).getWords().getInviter().getText2().replace("<highlight>", "<font color='" + getResources().getColor(R.color.read) + "'>")
                    .replace("</highlight>", "</font>");
            str1 = MasterApplication.getConfig(this).getWords().getInviter().getText1();
        }
        inviteText1.setText(str1);
        inviteText2.setText(Html.fromHtml(text));
    }

    /**
     * Shows the loading pane first. Success is parsed in onResponse, and onFailure switches to the
     * retry pane.
     */
    public void requestInviteCode() {
        showLoading();
        HashMap<String, String> params = new HashMap<String, String>();
        // The empty request name and empty parameter map mean the reply is handled only by the
        // generic callbacks below.
        httpUtils.get("", "http://api.app.example/api6.1/code/getinvitecode/", params, this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_retry:
                requestInviteCode();
                break;
            case R.id.bt_wechat:
                // Each share button logs two analytics events before sharing.
                MobclickAgent.onEvent(context,"Invite_weChat");
                MobclickAgent.onEvent(context, "WDYQHYWX");
                shareInvite(Wechat.NAME);
                break;
            case R.id.bt_qq:
                MobclickAgent.onEvent(context, "WDYQHYQQ");
                MobclickAgent.onEvent(context,"Invite_QQ");
                shareInvite(QQ.NAME);
                break;
            case R.id.bt_friends:
                // The contacts screen opens only when request returns false. A denial for code 122
                // comes back through onActivityResult.
                if (!PermissionRequester.request(this, contactPermissions, 122)) {
                    MobclickAgent.onEvent(context, "WDYQHYTXL");
                    MobclickAgent.onEvent(context,"Invite_addbookClick");
                    Intent intent = new Intent(context, UserAddressActivity.class);
                    intent.putExtra("code", inviteCode);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(context);
    }

    private void shareInvite(String platform) {
        ShareSDK.initSDK(this);
        ShareContent content = new ShareContent();
        content.init();
        content.setTitle("分享邀请码");
        // The share text embeds whatever inviteCode holds at tap time.
        content.setText("我正在使用示例应用技师端为车主提供优质的咨询服务，获得个人价值，推荐你使用下载链接：www.app.example/download 在注册时输入邀请码：" + inviteCode
                + "，激活后就有现金奖励！");
        content.setPlatform(platform);
        content.share(this);
    }

    @Override
    public void onResponse(String json, String url, Header[] headers) {
        Gson gson = new Gson();
        // Code 0 shows the content and the code. Any other code shows the retry pane and toasts
        // the server message.
        InviteResponse inviteResponse = gson.fromJson(json, InviteResponse.class);
        if (inviteResponse.getCode() == 0) {
            showContent();
            inviteCode = inviteResponse.getResult();
            inviteCodeText.setText("邀请码：" + inviteCode);
        } else {
            showNetworkError();
            ToastUtils.showToast(context, inviteResponse.getMessage());
        }
    }

    @Override
    public void onFailure(int statusCode, String desc) {
        // Any transport failure leads to the retry pane, whose button calls requestInviteCode
        // again.
        showNetworkError();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Mirrors the registrations made in initViews.
        StringNotifier.getInstance().removeListener(this);
        UserNotifier.getInstance().removeListener(this);
        ShareSDK.stopSDK(this);
    }

    public void initShareHelper() {
        shareHelper = new ShareHelper(this);
        // Registers this activity as the helper's callback and shares params carrying the current
        // inviteCode.
        shareHelper.setCallback(this);
        shareContent = new ShareParams();
        shareContent.setInviteCode(inviteCode);
        shareContent.setUrl("www.baidu.com");
        shareHelper.share(shareContent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(context);
        // The helper exists only after initShareHelper, which onCreate runs before the first
        // onResume.
        if (shareHelper != null) {
            shareHelper.resume();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Tells the user to grant the permission in settings when the permission screen reports
        // denial.
        if (requestCode == 122 && resultCode == PermissionsActivity.PERMISSIONS_DENIED) {
            ToastUtils.showToast(this, "请到设置中设置相关权限");
        }
    }

    @Override
    public void onCancel(Platform platform, int arg1) {
        Log.d("cancle", "取消。。。。。");
        finish();
    }

    @Override
    public void onComplete(Platform platform, int arg1, HashMap<String, Object> arg2) {
        Log.d("Complete", "Complete。。。。。");
        finish();
    }

    @Override
    public void onError(Platform platform, int arg1, Throwable arg2) {
        Log.d("error", "error。。。。。");
        finish();
    }

    /**
     * Each of the three pane methods leaves exactly one of content, loading and error visible.
     */
    public void showLoading() {
        contentLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
        networkErrorLayout.setVisibility(View.GONE);
        retryText.setOnClickListener(this);
    }

    public void showNetworkError() {
        contentLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);
        networkErrorLayout.setVisibility(View.VISIBLE);
        retryText.setOnClickListener(this);
    }

    public void showContent() {
        contentLayout.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);
        networkErrorLayout.setVisibility(View.GONE);
    }

    @Override
    public void onValueChanged(String value) {
        // Any value from StringNotifier is shown as a logout dialog.
        DialogUtils.showLogoutDialog(value, context);
    }

    @Override
    public void onUserLogout() {
        finish();
    }

    @Override
    public void onUserLogin(UserBean user) {}

    @Override
    public void onRegion() {}

    @Override
    public void onUserUpdate() {}

}
