/*
 * Shows the user's settings page: avatar, completion markers for basic info, payment info and
 * qualification papers, and logout. On creation it requests user info; a successful response
 * replaces the stored user through MasterApplication.setUser, and refreshStatus redraws the
 * markers from that stored user. Changing the avatar is a chain: showAvatarDialog starts the
 * camera (request 1) or gallery (request 2), onActivityResult opens a preview (request 3), and a
 * preview result code of 3 uploads the image. The "image" response supplies a URL that
 * uploadAvatar posts, and the "avatar" response stores the updated user and notifies other
 * listeners. The fragment registers with UserNotifier in initViews and unregisters in onDestroy.
 */
package com.eldara.master.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldara.log.BcbLogger;
import com.eldara.master.MasterApplication;
import com.eldara.master.R;
import com.eldara.master.common.DialogUtils;
import com.eldara.master.utils.FilePathResolver;
import com.eldara.master.manager.UserNotifier;
import com.eldara.master.model.UserBean;
import com.eldara.master.model.UserBeanResponse;
import com.eldara.master.ui.CompleteActivity;
import com.eldara.master.ui.ImageDetialActivity;
import com.eldara.master.ui.ImagePreviewActivity;
import com.eldara.master.ui.UserApplyActivity;
import com.eldara.master.ui.UserBasicActivity;
import com.eldara.master.utils.HttpCallback;
import com.eldara.master.utils.StoragePaths;
import com.eldara.master.utils.ToastUtils;
import com.eldara.master.widget.CircleImageView;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 用户页面
 */
@SuppressLint("SimpleDateFormat")
public class UserSettingFragment extends BaseFragment implements View.OnClickListener, UserNotifier.UserListener, HttpCallback {
    private View rootView;
    private RelativeLayout basicUserLayout;
    private TextView logoutButton;//注销按钮
    private RelativeLayout progressLayout;
    private RelativeLayout logoLayout;
    private RelativeLayout payLayout;
    private RelativeLayout papersLayout;
    private CircleImageView avatarView;
    private ImageView tipIcon;
    private ImageView basicPoint;
    private ImageView alipayPoint;
    private ImageView completePoint;
    private TextView titleText;
    private TextView papersText;
    /**
     * Captured in onCreate and used for every lookup, dialog and request; getContext returns it to
     * the HTTP layer.
     */
    private Context context;

    /**
     * Set before the camera starts or from the gallery result, and later read by onActivityResult
     * and uploadImage.
     */
    private String imagePath;
    /**
     * Filled from the "url" field of the image-upload response just before uploadAvatar sends it.
     */
    private String avatarUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs before onCreateView, so context is ready when initViews reads the config and
        // when refreshStatus reads the user.
        context = getActivity();
    }

    @SuppressWarnings("unused")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_user_setting, container, false);
        initViews();
        // The info request is asynchronous, so refreshStatus first draws from the stored user and
        // runs again when the response arrives.
        loadUserInfo();
        refreshStatus();
        return rootView;
    }

    public void initViews() {
        progressLayout = (RelativeLayout) rootView.findViewById(R.id.rl_progress);
        basicUserLayout = (RelativeLayout) rootView.findViewById(R.id.rl_basicUser);//基本信息
        logoutButton = (TextView) rootView.findViewById(R.id.tv_loginout);  //退出登录
        logoLayout = (RelativeLayout) rootView.findViewById(R.id.rl_logo); //用户头像
        payLayout = (RelativeLayout) rootView.findViewById(R.id.rl_pay);//支付宝
        papersLayout = (RelativeLayout) rootView.findViewById(R.id.rl_papers);
        titleText = (TextView) rootView.findViewById(R.id.tv_title);
        papersText = (TextView) rootView.findViewById(R.id.tv_papers);
        avatarView = (CircleImageView) rootView.findViewById(R.id.iv_logo);
        tipIcon = (ImageView) rootView.findViewById(R.id.iv_icon_conversation);
        basicPoint = (ImageView) rootView.findViewById(R.id.iv_basicPoint);
        alipayPoint = (ImageView) rootView.findViewById(R.id.iv_alipayPoint);
        completePoint = (ImageView) rootView.findViewById(R.id.iv_completePoint);

        UserNotifier.getInstance().addListener(this);

        tipIcon.setVisibility(View.GONE);
        titleText.setText(getString(R.string.question_mine));
        // The default prompt embeds the resource color integer in a font tag; a non-empty config
        // text replaces it and is wrapped in the same color before Html.fromHtml renders it.
        String words = "初次审核即获<font color='"
                + getResources().getColor(R.color.read) + "'>10元</font>现金";
        if (MasterApplication.getConfig(context) != null && MasterApplication.getConfig(context).getWords() != null && !TextUtils.isEmpty(MasterApplication.getConfig(context).getWords().getUnverify())) {
            words = MasterApplication.getConfig(context).getWords().getUnverify();
            words = "<font color='" + getResources().getColor(R.color.read) + "'>" + words + "</font>";
        }
        papersText.setText(Html.fromHtml(words));
        logoutButton.setOnClickListener(this);
        logoLayout.setOnClickListener(this);
        payLayout.setOnClickListener(this);
        papersLayout.setOnClickListener(this);
        basicUserLayout.setOnClickListener(this);
        avatarView.setOnClickListener(this);
    }

    @Override
    protected void loadData() {

    }

    public void loadUserInfo() {
        HashMap<String, String> params = new HashMap<String, String>();
        // The request carries no parameters; its result is handled under the "data" tag.
        taskTracker.get("data", "http://api.service.example/api6.1/user/getinfo/", params, this);
    }

    public void uploadAvatar() {
        progressLayout.setVisibility(View.VISIBLE);
        HashMap<String, String> params = new HashMap<String, String>();
        // avatarUrl must already hold the URL returned by the "image" upload.
        params.put("avatar", avatarUrl);
        taskTracker.post("avatar", "https://api.service.example/api6.1/user/mechanicupdate", params, this);
    }

    // 退出登录
    public void logout() {
        try {
            // Cancels the notification with id 1111; any failure here is ignored so logout still
            // goes on.
            NotificationManager nm = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(1111);
        } catch (Exception e) {

        }
        // The stored user is cleared first, then UserNotifier tells the registered listeners about
        // the logout.
        MasterApplication.setUser(null, context);
        UserNotifier.getInstance().logout();
    }

    // 上传用户头像时弹出的对话框，点击相机或者本地相册
    public void showAvatarDialog() {
        // The dialog is anchored at the bottom, and its root layout is stretched to the full
        // screen width.
        DisplayMetrics outMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay()
                .getMetrics(outMetrics);
        int width = outMetrics.widthPixels;

        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialogstyle);
        window.setContentView(R.layout.img_select);

        LinearLayout rootLayout = (LinearLayout) window
                .findViewById(R.id.ll_root);
        ViewGroup.LayoutParams params = rootLayout.getLayoutParams();
        params.width = width;
        rootLayout.setLayoutParams(params);
        TextView cameraView = (TextView) window.findViewById(R.id.tv_take_photo);
        TextView galleryView = (TextView) window.findViewById(R.id.tv_pick_photo);
        TextView cancleButton = (TextView) window.findViewById(R.id.tv_cancle);

        //取消
        cancleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        //调用拍照
        cameraView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing happens when no SD card is mounted; if no temp file is created, capture
                // still starts without EXTRA_OUTPUT and imagePath keeps its earlier value.
                if (StoragePaths.isSdCardMounted()) {
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    File targetFile = StoragePaths.createTempImageFile();
                    if (targetFile != null) {
                        Uri uri = Uri.fromFile(targetFile);
                        if (uri != null) {
                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        }
                        imagePath = targetFile.getAbsolutePath();
                    }
                    startActivityForResult(takePictureIntent, 1);
                    dialog.dismiss();
                }
            }
        });

        //调用本地相册
        galleryView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The gallery result comes back as request 2, and onActivityResult resolves its
                // path from the returned intent.
                Intent intent = new Intent(
                        Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, 2);
                dialog.dismiss();
            }
        });
    }

    public void refreshStatus() {

        // Every check below reads the stored user, which must be non-null here; an empty field
        // counts as missing.
        if (!MasterApplication.getUser(context).getQualification_image().equals("")) { //有上传证件
            papersText.setVisibility(View.GONE);
            completePoint.setVisibility(View.GONE);
        } else { //没有上传证件
            papersText.setVisibility(View.VISIBLE);
            completePoint.setVisibility(View.VISIBLE);
        }
        //设置用户头像
        if (!MasterApplication.getUser(context).getAvatar_file_small().equals("")) {
            imageLoader.displayImage(MasterApplication.getUser(context).getAvatar_file_small(), avatarView, imageOptions);
        }

        // The payment marker is hidden only when both the alipay account and the ID-card image are
        // present.
        if (!MasterApplication.getUser(context).getAlipay().equals("") && !MasterApplication.getUser(context).getId_card_image().equals("")) {//上传了支付宝信息
            alipayPoint.setVisibility(View.GONE);
        } else {//没有上传支付宝信息
            alipayPoint.setVisibility(View.VISIBLE);
        }

        // The basic-info marker is hidden only when realname, qq, remark, start_time and mem are
        // all non-empty; any empty one shows it.
        if (!MasterApplication.getUser(context).getRealname().equals("") && !MasterApplication.getUser(context).getQq().equals("") && !MasterApplication.getUser(context).getRemark().equals("") && !MasterApplication.getUser(context).getStart_time().equals("")) {
            if (!MasterApplication.getUser(context).getMem().equals("")) {//已完善基本信息
                basicPoint.setVisibility(View.GONE);
            } else {//没有完善基本信息
                basicPoint.setVisibility(View.VISIBLE);
            }
        } else {//没有完善基本信息
            basicPoint.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Each row click first logs an analytics event and then acts; requests 101 to 103 come
        // back to onActivityResult but match neither of its branches.
        switch (v.getId()) {
            case R.id.tv_loginout:
                MobclickAgent.onEvent(context, "Setting_logout");
                logout();  //退出登录
                break;
            case R.id.rl_logo:
                MobclickAgent.onEvent(context, "Setting_face");
                showAvatarDialog();  //点击头像后能相册或拍照
                break;
            case R.id.rl_basicUser:
                MobclickAgent.onEvent(context, "Setting_Profile");
                startActivityForResult(new Intent(context,
                        UserBasicActivity.class), 102);
                break;
            case R.id.rl_papers:
                MobclickAgent.onEvent(context, "Setting_files");
                startActivityForResult(
                        new Intent(context, CompleteActivity.class), 103);
                break;
            case R.id.rl_pay:
                MobclickAgent.onEvent(context, "Setting_AliPay");
                startActivityForResult(new Intent(context,
                        UserApplyActivity.class), 101);
                break;
            case R.id.iv_logo:
                // The full-size viewer opens only when a big avatar URL exists, and with no
                // transition animation.
                if (!MasterApplication.getUser(context).getAvatar_file_big().equals("")) {
                    Intent intent = new Intent(context, ImageDetialActivity.class);
                    intent.putExtra("url", MasterApplication.getUser(context).getAvatar_file_big());
                    startActivity(intent);
                    getActivity().overridePendingTransition(0, 0);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(context);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(context);
        // Only hides the papers prompt once a qualification image exists; showing it again is left
        // to refreshStatus.
        if (MasterApplication.getUser(context) != null) {
            if (!MasterApplication.getUser(context).getQualification_image().equals("")) {
                papersText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResponse(String result, String tag,Header[] headers) {
        // The progress overlay is hidden for every tag, whether or not it was shown.
        progressLayout.setVisibility(View.GONE);
        if (tag.equals("data")) {
            if (context != null) {
                DialogUtils.handleAuthJson(result, context);
            }
            Gson gson = new Gson();
            UserBeanResponse info = gson.fromJson(result, UserBeanResponse.class);
            // The user is replaced only on code 0, but refreshStatus redraws either way from
            // whatever is stored.
            if (info.getCode() == 0) {
                try {
                    MasterApplication.setUser(info.getResult(), context);
                } catch (Exception e) {
                    BcbLogger.debug("", e);
                }
            }
            refreshStatus();
        } else if (tag.equals("avatar")) {
            Gson gson = new Gson();
            UserBeanResponse info = gson.fromJson(result, UserBeanResponse.class);
            if (info.getCode() == 0) {
                try {
                    MasterApplication.setUser(info.getResult(), context);
                    imageLoader.displayImage(info.getResult().getAvatar_file_small(), avatarView, imageOptions);
                    // Notifying other listeners lets them redraw; this fragment's own onUserUpdate
                    // also runs refreshStatus.
                    UserNotifier.getInstance().requestUpdate();
                } catch (Exception e) {
                    BcbLogger.debug("", e);
                }
            }
        } else if (tag.equals("image")) {
            try {
                // If the JSON cannot be read or has no "url", the error is logged and no avatar
                // update is sent.
                JSONObject object = new JSONObject(result);
                avatarUrl = object.getString("url");
                uploadAvatar();
            } catch (Exception e) {
                BcbLogger.debug("", e);
            }
        }
    }

    @Override
    public void onFailure(int row, String tag) {
        progressLayout.setVisibility(View.GONE);
        // A failed info load is silent; the page keeps showing the stored user.
        if (tag.equals("data")) {

        } else if (tag.equals("avatar")) {
            ToastUtils.showToast(context, getString(R.string.network));
        } else if (tag.equals("image")) {
            ToastUtils.showToast(context, "图片上传失败");
        }
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera results (1) use the path chosen before launch, and gallery results (2) resolve it
        // from the intent; either way the preview opens only if the file exists.
        if ((requestCode == 1 || requestCode == 2) && resultCode == Activity.RESULT_OK) {
            //拍照的相片
            if (requestCode == 2) {
                imagePath = FilePathResolver.getPath(getActivity(), data);
            }
            if (!TextUtils.isEmpty(imagePath)) {
                File file = new File(imagePath);
                if (file != null && file.exists()) {
                    try {
                        Intent intent = new Intent(context, ImagePreviewActivity.class);
                        intent.putExtra("path", imagePath);
                        startActivityForResult(intent, 3);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (resultCode == 3) {
            if (requestCode == 3) {
                //傳圖片到网络
                uploadImage();
            }
        }
    }

    public void uploadImage() {
        progressLayout.setVisibility(View.VISIBLE);
        // The result comes back under the "image" tag, which then leads on to uploadAvatar.
        taskTracker.uploadImage("image", imagePath, this);
    }

    @Override
    public void onUserUpdate() {
        //个人中心信息更新
        Log.i("UserUpdate", "UserSettingFragment");
        refreshStatus();
    }

    @Override
    public void onUserLogin(UserBean userBean) {

    }

    @Override
    public void onRegion() {

    }

    @Override
    public void onUserLogout() {

    }

    @Override
    public void onDestroy() {
        // The listener is removed before the superclass teardown, so UserNotifier stops calling
        // refreshStatus on a destroyed view.
        UserNotifier.getInstance().removeListener(this);
        super.onDestroy();
    }
}
