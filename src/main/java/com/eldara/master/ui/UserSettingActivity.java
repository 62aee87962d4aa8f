/*
 * Shows the user's settings screen, marks incomplete profile sections with dot icons, and opens
 * the sub-screens for profile, payment and documents. Profile data comes from
 * MasterApplication.getUser; refreshViews reads it, and it runs after creation, after each user
 * update notice, and after a successful "data" reply. Changing the avatar runs as a chain: a
 * picked image (request 1 or 2) opens ImagePreviewActivity (request 3), a confirmed preview
 * uploads the file under tag "image", and the returned url is then posted under tag "avatar",
 * after which the user is saved and the other screens are notified. The activity registers with
 * three notifiers in initViews and removes the user and string listeners in onDestroy.
 */
package com.eldara.master.ui;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.TagAliasCallback;

import com.eldara.log.BcbLogger;
import com.eldara.master.MasterApplication;
import com.eldara.master.R;
import com.eldara.master.AppState;
import com.eldara.master.common.DialogUtils;
import com.eldara.master.manager.StringNotifier;
import com.eldara.master.manager.SimpleNotifier;
import com.eldara.master.manager.UserNotifier;
import com.eldara.master.model.UserBean;
import com.eldara.master.model.UserBeanResponse;
import com.eldara.master.utils.HttpCallback;
import com.eldara.master.utils.ToastUtils;
import com.eldara.master.widget.CircleImageView;
import com.eldara.master.utils.FilePathResolver;
import com.blueware.agent.android.instrumentation.GsonInstrumentation;
import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class UserSettingActivity extends BaseActivity implements
		OnClickListener, TagAliasCallback, StringNotifier.StringListener,
		SimpleNotifier.SimpleListener, UserNotifier.UserListener,
		HttpCallback {

	private RelativeLayout basicUserLayout, logoLayout,
			payLayout, papersLayout;
	/**
	 * Logs out when tapped.
	 */
	private TextView logoutButton; // 退出登录
	private ImageView backButton;
	private TextView titleView;
	private CircleImageView avatarView;
	private ImageView basicPointView;
	private ImageView completePointView;
	private ImageView alipayPointView;
	private ProgressBar progressBar;
	private TextView papersTipView;
	/**
	 * Local file of the image chosen for the avatar, kept between onActivityResult steps.
	 */
	private String imagePath;
	/**
	 * URL returned by the image upload, sent as the new avatar.
	 */
	private String avatarUrl;
	private Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_setting);
		initViews();
		refreshIfLoggedIn();
	}

	/**
	 * Binds views, registers this activity with SimpleNotifier, UserNotifier and StringNotifier,
	 * and wires the click handlers.
	 */
	public void initViews() {
		basicUserLayout = (RelativeLayout) findViewById(R.id.rl_basicUser);
		backButton = (ImageView) findViewById(R.id.title_back);
		logoutButton = (TextView) findViewById(R.id.tv_loginout);
		logoLayout = (RelativeLayout) findViewById(R.id.rl_logo);
		logoLayout.setVisibility(View.GONE);
		payLayout = (RelativeLayout) findViewById(R.id.rl_pay);
		papersLayout = (RelativeLayout) findViewById(R.id.rl_papers);
		papersTipView = (TextView) findViewById(R.id.tv_papers);
		titleView = (TextView) findViewById(R.id.title_text);
		avatarView = (CircleImageView) findViewById(R.id.iv_logo);
		basicPointView = (ImageView) findViewById(R.id.iv_basicPoint);
		alipayPointView = (ImageView) findViewById(R.id.iv_alipayPoint);
		completePointView = (ImageView) findViewById(R.id.iv_completePoint);

		progressBar = (ProgressBar) findViewById(R.id.progress);
		SimpleNotifier.getInstance().addListener(this);

		setTitlePadding(findViewById(R.id.root_remen));
		// Builds an HTML string that puts the colour resource's int value into a font tag, so
		// "20元" shows in that colour.
		String str = "初次审核即获<font color='"
				+ getResources().getColor(R.color.read) + "'>20元</font>现金";
		papersTipView.setText(Html.fromHtml(str));
		titleView.setText(getString(R.string.user_setting_title));
		backButton.setOnClickListener(this);
		logoutButton.setOnClickListener(this);
		payLayout.setOnClickListener(this);
		papersLayout.setOnClickListener(this);

		basicUserLayout.setOnClickListener(this);
		avatarView.setOnClickListener(this);
		UserNotifier.getInstance().addListener(this);
		StringNotifier.getInstance().addListener(this);

	}

	/**
	 * refreshViews calls getUser without checking for null, so it is only run when a user is
	 * saved.
	 */
	public void refreshIfLoggedIn() {
		if (MasterApplication.getUser(context) != null) {
			refreshViews();
		}
	}

	public void requestUserInfo() {

		HashMap<String, String> params = new HashMap<String, String>();
		// Sends no parameters; the reply is handled in onResponse under tag "data".
		httpUtils.get("data", "http://api.backend.example/api6.1/user/getinfo/", params,
				this);
	}

	/**
	 * Shows the progress bar until the "avatar" reply or failure hides it.
	 */
	public void uploadAvatar() {
		progressBar.setVisibility(View.VISIBLE);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("avatar", avatarUrl);
		httpUtils.post("avatar", "http://api.backend.example/api6.1/user/mechanicupdate",
				params, this);
	}

	public void logout() {
		try {
			// Clears notification 1111; any exception here is ignored so that logout still goes
			// ahead.
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(1111);
		} catch (Exception e) {
		}

		// Clears the saved user, resets AppState.counterC and broadcasts logout, then closes the
		// screen.
		MasterApplication.saveUser((UserBean) null, context);
		AppState.counterC = 0;
		UserNotifier.getInstance().logout();
		finish();
	}

	/**
	 * Each dot shows when a required field is an empty string, and the fields must not be null for
	 * these equals calls.
	 */
	public void refreshViews() {
		if (MasterApplication.getUser(context).getQualification_image().equals("")) {
			papersTipView.setVisibility(View.VISIBLE);
			completePointView.setVisibility(View.VISIBLE);

		} else {
			papersTipView.setVisibility(View.GONE);
			completePointView.setVisibility(View.GONE);
		}
		if (!MasterApplication.getUser(context).getAvatar_file_small().equals("")) {
			imageLoader
					.displayImage(
							MasterApplication.getUser(context).getAvatar_file_small(),
							avatarView, options);
		}

		// The payment dot shows if either the alipay account or the ID card image is missing.
		if (MasterApplication.getUser(context).getAlipay().equals("")
				|| MasterApplication.getUser(context).getId_card_image().equals("")) {
			alipayPointView.setVisibility(View.VISIBLE);
		} else {
			alipayPointView.setVisibility(View.GONE);
		}
		// The basic-info dot shows if any one of these five fields is empty.
		if (MasterApplication.getUser(context).getRealname().equals("")
				|| MasterApplication.getUser(context).getQq().equals("")
				|| MasterApplication.getUser(context).getRemark().equals("")
				|| MasterApplication.getUser(context).getStart_time().equals("")
				|| MasterApplication.getUser(context).getMem().equals("")) {
			basicPointView.setVisibility(View.VISIBLE);
		} else {
			basicPointView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;

		case R.id.rl_basicUser:
			MobclickAgent.onEvent(context, "Setting_Profile");
			// Request codes 101, 102 and 103 go unhandled in onActivityResult, so returning from
			// these screens changes nothing here.
			startActivityForResult(new Intent(context,
					UserBasicActivity.class), 102);
			break;

		case R.id.tv_loginout:
			MobclickAgent.onEvent(context, "Setting_logout");
			logout();
			break;

		case R.id.rl_pay:
			MobclickAgent.onEvent(context, "Setting_AliPay");
			startActivityForResult(
					new Intent(context, UserApplyActivity.class), 101);
			break;

		case R.id.rl_papers:
			MobclickAgent.onEvent(context, "Setting_files");
			startActivityForResult(new Intent(this, CompleteActivity.class),
					103);
			break;

		case R.id.iv_logo:
			UserBean userBean = MasterApplication.getUser(context);
			// The large avatar opens full screen only when its URL is not empty, with no
			// transition animation.
			if (!userBean.getAvatar_file_big().equals("")) {
				Intent intent = new Intent(context, ImageDetialActivity.class);
				intent.putExtra("url", userBean.getAvatar_file_big());
				startActivity(intent);
				overridePendingTransition(0, 0);
			}
			break;

		case R.id.btn_reload:
			UserSettingActivity.this.requestUserInfo();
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
		// Only hides the documents tip once a qualification image exists; it never shows it again
		// here.
		if (MasterApplication.getUser(context) != null) {
			if (!MasterApplication.getUser(context).getQualification_image()
					.equals("")) {
				papersTipView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onResponse(String responseString, String tag, Header[] responseArray) {
		if (tag.equals("data")) {
			// The auth check runs on the raw reply before it is parsed.
			DialogUtils.handleAuthJson(responseString, context);
			Gson gson = new Gson();
			UserBeanResponse response = (UserBeanResponse) (!(gson instanceof Gson)
					? gson.fromJson(responseString, UserBeanResponse.class)
					: GsonInstrumentation.fromJson((Gson) gson, responseString, UserBeanResponse.class));
			// On code 0 the fresh user is saved and other listeners are notified; refreshViews
			// below still runs for any code.
			if (response.getCode() == 0) {
				try {
					MasterApplication.saveUser(response.getResult(), context);
					UserNotifier.getInstance().requestUpdate();
				} catch (Exception e) {
					BcbLogger.debug("", e);
				}
			}
			refreshViews();
		} else if (tag.equals("avatar")) {
			// The progress bar is hidden before parsing, whether or not the reply succeeds.
			progressBar.setVisibility(View.GONE);
			Gson gson = new Gson();
			UserBeanResponse response = (UserBeanResponse) (!(gson instanceof Gson)
					? gson.fromJson(responseString, UserBeanResponse.class)
					: GsonInstrumentation.fromJson((Gson) gson, responseString, UserBeanResponse.class));
			if (response.getCode() == 0) {
				try {
					MasterApplication.saveUser(response.getResult(), context);
					imageLoader.displayImage(response.getResult()
							.getAvatar_file_small(), avatarView, options);
					UserNotifier.getInstance().requestUpdate();
				} catch (Exception e) {
					BcbLogger.debug("", e);
				}
			}
		} else if (tag.equals("image")) {
			// A null reply to the image upload is treated as failure.
			if (responseString == null) {
				progressBar.setVisibility(View.GONE);
				ToastUtils.showToast(context, getString(R.string.image));
			} else {
				try {
					// The url from the upload reply starts the second step, the avatar update.
					JSONObject img = JSONObjectInstrumentation.init(responseString);
					avatarUrl = img.getString("url");
					uploadAvatar();
				} catch (Exception e) {
					BcbLogger.debug("", e);
					progressBar.setVisibility(View.GONE);
					ToastUtils.showToast(context, "图片上传失败");
				}
			}
		}
	}

	@Override
	public void onFailure(int statusCode, String tag) {
		if (tag.equals("data")) {
			ToastUtils.showToast(context, getString(R.string.network));
		} else if (tag.equals("avatar")) {
			progressBar.setVisibility(View.GONE);
			ToastUtils.showToast(context, getString(R.string.network));
		} else if (tag.equals("image")) {
			progressBar.setVisibility(View.GONE);
			ToastUtils.showToast(context, "图片上传失败");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For code 2 the path is resolved from the returned data, while code 1 reuses the
		// imagePath already stored.
		if (requestCode == 1
				|| requestCode == 2) {
			if (requestCode == 2) {
				imagePath = FilePathResolver.getPath(this, data);
			}
			if (!TextUtils.isEmpty(imagePath)) {
				File file = new File(imagePath);
				// Only an existing file is sent to the preview screen, whose result returns as
				// request 3.
				if (file != null && file.exists()) {
					try {
						Intent intent = new Intent(context,
								ImagePreviewActivity.class);
						intent.putExtra("path", imagePath);
						startActivityForResult(intent, 3);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} else if (resultCode == 3 && requestCode == 3) {
			uploadSelectedImage();
		}
	}

	@Override
	public void gotResult(int code, String alias, Set<String> tags) {
	}

	public void uploadSelectedImage() {
		progressBar.setVisibility(View.VISIBLE);
		// The reply arrives in onResponse under tag "image".
		httpUtils.uploadImage("image", imagePath, this);
	}

	@Override
	public void onUserUpdate() {
		refreshViews();
	}

	@Override
	public void onUserLogout() {
		finish();
	}

	@Override
	public void onUserLogin(UserBean bean) {
	}

	@Override
	public void onRegion() {
	}

	@Override
	public void onValueChanged(String value) {
		// A string notice from StringNotifier is shown in the logout dialog.
		DialogUtils.showLogoutDialog(value, context);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		StringNotifier.getInstance().removeListener(this);
		UserNotifier.getInstance().removeListener(this);
	}

}
