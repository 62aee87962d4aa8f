/*
 * Lets the signed-in user edit their profile: avatar, job title, start date, city, brands, good-at
 * types, company, qq and self-introduction. onCreate finds the views, then loadUserInfo copies the
 * stored user into fields that act as the unchanged baseline, fills the widgets, attaches
 * listeners and disables saving. Edits arrive from text watchers, the date dialog and child
 * activities whose results onActivityResult applies, and each path ends in
 * updateSubmitState(false), which enables save only while hasChanges sees a difference.
 * submitProfile uploads a new avatar first or posts the changed fields directly, and onResponse
 * routes replies by tag. The brand list is passed through the shared AppState.pendingList.
 */
package com.eldara.master.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldara.log.BcbLogger;
import com.eldara.master.AppState;
import com.eldara.master.MasterApplication;
import com.eldara.master.R;
import com.eldara.master.common.DialogUtils;
import com.eldara.master.manager.StringNotifier;
import com.eldara.master.manager.UserNotifier;
import com.eldara.master.model.AuthMessage;
import com.eldara.master.model.GoodAtTypeBean;
import com.eldara.master.model.UserBean;
import com.eldara.master.model.UserBeanResponse;
import com.eldara.master.time.DateSelectDialog;
import com.eldara.master.utils.FilePathResolver;
import com.eldara.master.utils.HttpCallback;
import com.eldara.master.utils.KeyboardUtils;
import com.eldara.master.utils.PermissionRequester;
import com.eldara.master.utils.PermissionsActivity;
import com.eldara.master.utils.StoragePaths;
import com.eldara.master.utils.ToastUtils;
import com.eldara.master.widget.CircleImageView;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click listener, notifier listener and HTTP callback, so every request it starts
 * reports back to onResponse or onFailure, told apart by tag.
 */
public class UserBasicActivity extends BaseActivity implements
		android.view.View.OnClickListener, StringNotifier.StringListener,
		UserNotifier.UserListener, HttpCallback {

	public final static String TAG = UserBasicActivity.class.getName();
	private CircleImageView avatarView;
	private RelativeLayout avatarRow;
	private LinearLayout submitLayout;
	private TextView saveView;
	private EditText qqInput;
	private EditText selfIntroInput;
	private EditText companyInput;
	/**
	 * title, qq, memo, startTime, company and remark hold the values loaded from the stored user;
	 * hasChanges and buildUpdateParams compare the widgets against them. memo is the exception: a
	 * brand selection overwrites it, so it is compared with the stored user's mem instead.
	 */
	private String title;
	private String qq;
	private String memo;
	private String startTime;
	private String company;
	private String remark;
	/**
	 * Local file path of a newly chosen avatar; a non-empty value alone counts as a change and
	 * makes submitProfile upload before posting.
	 */
	private String avatarPath;
	private ImageView backButton;
	private TextView headerTitleView;
	private RelativeLayout progressLayout;
	private RelativeLayout cityRow;
	private RelativeLayout timeRow;
	private RelativeLayout brandRow;
	private RelativeLayout rootLayout;
	private TextView cityText;
	private TextView timeText;
	private TextView brandText;
	/**
	 * cityName is the baseline compared with cityText, while cityId is what gets sent as "city"
	 * when the shown name differs.
	 */
	private int cityId = 0;
	private String cityName = "";
	private LinearLayout rootContainer;
	private TextView titleText;
	private RelativeLayout jobRow;
	private RelativeLayout typeRow;
	private LinearLayout typeLayout;
	/**
	 * Parallel arrays: goodAtTags[i] is the label shown for goodAtIds[i]; both are rebuilt
	 * together on load and on a type-selection result.
	 */
	private String[] goodAtIds;
	private String[] goodAtTags;
	/**
	 * Comma-joined ids from the latest type selection; it is set only in onActivityResult, whereas
	 * originalGoodAtIds is set only in loadUserInfo.
	 */
	private String goodAtIdsText;
	private String originalGoodAtIds;
	/**
	 * Storage and camera permissions requested before the avatar picker opens.
	 */
	private String[] permissions;
	
	@Override
	protected void onCreate(Bundle bundle) {
		// initViews must run before loadUserInfo, which writes into the views it finds.
		super.onCreate(bundle);
		setContentView(R.layout.activity_user_basic);
		initViews();
		loadUserInfo();
	}
	

	/**
	 * Only looks up views and sets the header; listeners are attached later by bindListeners so
	 * that most of the initial setText calls in loadUserInfo do not trigger the watcher.
	 */
	public void initViews() {
		permissions = new String[] { Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.CAMERA };
		progressLayout = (RelativeLayout) findViewById(R.id.rl_progress);
		rootLayout = (RelativeLayout) findViewById(R.id.user_basic_root);
		rootContainer = (LinearLayout) findViewById(R.id.ll_root);
		avatarRow = (RelativeLayout) findViewById(R.id.rl_avatar);
		avatarView = (CircleImageView) findViewById(R.id.iv_avatar);
		
		cityRow = (RelativeLayout) findViewById(R.id.rl_city);
		timeRow = (RelativeLayout) findViewById(R.id.rl_time);
		brandRow = (RelativeLayout) findViewById(R.id.rl_brand);
		typeRow = (RelativeLayout) findViewById(R.id.rl_type);
		brandText = (TextView) findViewById(R.id.tv_brand);
		typeLayout = (LinearLayout) findViewById(R.id.ll_type);

		submitLayout = (LinearLayout) findViewById(R.id.ll_submit);
		saveView = (TextView) findViewById(R.id.tv_save);
		backButton = (ImageView) findViewById(R.id.common_header_left_logo);
		headerTitleView = (TextView) findViewById(R.id.common_header_title);

		titleText = (TextView) findViewById(R.id.et_title);
		selfIntroInput = (EditText) findViewById(R.id.et_self_introd);
		qqInput = (EditText) findViewById(R.id.et_title_qq);
		companyInput = (EditText) findViewById(R.id.et_title_company);
		cityText = (TextView) findViewById(R.id.tv_city);
		timeText = (TextView) findViewById(R.id.tv_time);
		backButton.setImageResource(R.drawable.iv_back_blue);
		headerTitleView.setText(getString(R.string.user_basic_title));

		jobRow = (RelativeLayout) findViewById(R.id.rl_job);
	}

	/**
	 * Registers with the UserNotifier and StringNotifier singletons; onDestroy removes the same
	 * listeners.
	 */
	private void bindListeners() {
		avatarRow.setOnClickListener(this);
		avatarView.setOnClickListener(this);
		backButton.setOnClickListener(this);
		submitLayout.setOnClickListener(this);

		cityRow.setOnClickListener(this);
		timeRow.setOnClickListener(this);
		brandRow.setOnClickListener(this);
		rootContainer.setOnClickListener(this);
		rootLayout.setOnClickListener(this);
		typeRow.setOnClickListener(this);
		selfIntroInput.addTextChangedListener(inputWatcher);
		qqInput.addTextChangedListener(inputWatcher);
		companyInput.addTextChangedListener(inputWatcher);

		jobRow.setOnClickListener(this);
		UserNotifier.getInstance().addListener(this);
		StringNotifier.getInstance().addListener(this);
	}

	/**
	 * Reads the stored user repeatedly through MasterApplication.getUser and seeds both the
	 * baseline fields and the widgets.
	 */
	private void loadUserInfo() {
		title = MasterApplication.getUser(this).getTitle();
		memo = MasterApplication.getUser(this).getMem();
		List<GoodAtTypeBean> types = MasterApplication.getUser(MasterApplication.getInstance()).getGood_at();
		company = MasterApplication.getUser(MasterApplication.getInstance()).getCompany();
		remark = MasterApplication.getUser(this).getRemark();
		// start_time is in seconds, with "0" or "" meaning unset (shown as empty). Otherwise it is
		// multiplied by 1000 for Date and formatted as yyyy-MM-dd in the default time zone.
		if (MasterApplication.getUser(this).getStart_time().equals("0")
				|| MasterApplication.getUser(this).getStart_time().equals("")) {
			startTime = "";
		} else {
			Long dt = Long.parseLong(MasterApplication.getUser(this)
					.getStart_time()) * 1000;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			startTime = sdf.format(new Date(dt));
		}
		cityId = MasterApplication.getUser(this).getCityid();
		cityName = MasterApplication.getUser(this).getCity();
		qq = MasterApplication.getUser(this).getQq();
		if (!TextUtils.isEmpty(qq)) {
			qqInput.setText(qq);
		}

		// The small avatar is shown only when its url is present; otherwise the view keeps its
		// layout image.
		if (!TextUtils.isEmpty(MasterApplication.getUser(this)
				.getAvatar_file_small()))
			imageLoader.displayImage(MasterApplication.getUser(this)
					.getAvatar_file_small(), avatarView, options);

		titleText.setText(title);
		cityText.setText(cityName);
		timeText.setText(startTime);

		if (TextUtils.isEmpty(remark)) {
			selfIntroInput.setText("");
		} else {
			selfIntroInput.setText(remark);
		}
		// Listeners are attached here, then updateSubmitState(true) forces save off regardless of
		// what the fields hold.
		bindListeners();
		updateSubmitState(true);

		// memo is a comma list that seeds the shared AppState.pendingList and is shown joined with
		// "、". For example, "a,b" is shown as "a、b". Company and good-at types are read after
		// this branch.
		if (!TextUtils.isEmpty(memo)) {
			String str[] = memo.split(",");
			if (str.length >= 1) {
				StringBuffer buffer = new StringBuffer();
				for (int i = 0; i < str.length; i++) {
					AppState.pendingList.add(str[i]);
					if (i == str.length - 1) {
						buffer.append(str[i]);
					} else {
						buffer.append(str[i] + "、");
					}
				}
				brandText.setText(buffer.toString());
			}
		}
				// This setText runs after the watcher is attached, so it fires
				// updateSubmitState(false); the input then equals company, so save stays off.
				if (!TextUtils.isEmpty(company)) {
					companyInput.setText(company);
				}
				// Builds the id and tag arrays and one inflated tag view per type. For example,
				// ids 3 and 7 give originalGoodAtIds "3,7".
				if (types != null && types.size() > 0) {
					goodAtIds = new String[types.size()];
					goodAtTags = new String[types.size()];
					for (int i = 0; i < types.size(); i++) {
						goodAtIds[i] = String.valueOf(types.get(i).getId());
						goodAtTags[i] = types.get(i).getTag();
					}

					StringBuffer buffer1 = new StringBuffer();
					typeLayout.removeAllViews();
					if (goodAtIds.length > 0) {
						typeLayout.setVisibility(View.VISIBLE);
						for (int i = 0; i < goodAtIds.length; i++) {
							if (i == goodAtIds.length - 1) {
								buffer1.append(goodAtIds[i]);
							} else {
								buffer1.append(goodAtIds[i] + ",");
							}
							View v = (View) LayoutInflater.from(this).inflate(
									R.layout.setting_type_select_item,
									typeLayout, false);
							TextView tvTag = (TextView) v
									.findViewById(R.id.tv_type);
							tvTag.setText(goodAtTags[i]);
							typeLayout.addView(v);
						}
						originalGoodAtIds = buffer1.toString();
					}
				}else{
					// Empty arrays rather than null, so the type row click always passes a
					// non-null array.
					goodAtTags = new String[0];
					goodAtIds = new String[0];
				}
	}

	/**
	 * true forces save off unconditionally (used at load); false recomputes it from hasChanges.
	 */
	private void updateSubmitState(boolean flag) {
		if (true == flag) {
			saveView.setEnabled(false);
			submitLayout.setEnabled(false);
			saveView.setTextColor(getResources().getColor(R.color.blue_white));
		} else {
			if (hasChanges()) {
				saveView.setEnabled(true);
				submitLayout.setEnabled(true);
				saveView.setTextColor(getResources().getColor(R.color.white));
			} else {
				saveView.setEnabled(false);
				submitLayout.setEnabled(false);
				saveView.setTextColor(getResources().getColor(
						R.color.blue_white));
			}
		}
	}

	/**
	 * True when an avatar is pending or any widget differs from its baseline. A null remark,
	 * company or qq counts as "", so an empty field matches a missing value. Company and qq inputs
	 * are trimmed before comparing, but the self-introduction is not.
	 */
	private boolean hasChanges() {
		return !TextUtils.isEmpty(avatarPath)
				|| !TextUtils.equals(title, titleText.getText().toString())
				|| !TextUtils.equals(goodAtIdsText, originalGoodAtIds)
				|| !TextUtils.equals(startTime, timeText.getText().toString())
				|| !TextUtils.equals(memo, MasterApplication.getUser(this)
						.getMem())
				|| !TextUtils.equals(cityName, cityText.getText().toString())
				|| !TextUtils.equals(remark == null ? "" : remark, selfIntroInput.getText().toString())
				|| !TextUtils.equals(companyInput.getText().toString().trim(), company == null ? "" : company)
				|| !TextUtils.equals(qqInput.getText().toString().trim(), qq == null ? "" : qq);
				
	}

	/**
	 * Puts only fields whose widget differs from the baseline. Title, start time, mem, good_at and
	 * company are left out when empty, while remark and qq are sent even when cleared. The map is
	 * empty, never null, when nothing applies.
	 */
	private HashMap<String, String> buildUpdateParams() {
		HashMap<String, String> params = new HashMap<String, String>();
		if (!TextUtils.equals(title, titleText.getText().toString()) && !TextUtils.isEmpty(titleText.getText().toString())) {
			params.put("title", titleText.getText().toString());
		}
		if (!TextUtils.equals(startTime, timeText.getText().toString()) && !TextUtils.isEmpty(timeText.getText().toString())) {
			try {
				// The shown date is parsed in the default time zone and turned from milliseconds
				// into seconds, matching how loadUserInfo reads start_time. On a parse failure
				// start_time is simply left out.
				long unixTime = (new SimpleDateFormat("yyyy-MM-dd").parse(timeText.getText().toString())).getTime() / 1000;
				params.put("start_time", unixTime + "");
			} catch (ParseException e) {
				BcbLogger.debug(UserBasicActivity.TAG, e);
			}
		}
		if (!TextUtils.equals(memo, MasterApplication.getUser(this).getMem()) && !TextUtils.isEmpty(memo)) {
			params.put("mem", memo);
		}
		if (!TextUtils.isEmpty(goodAtIdsText) 
				&& !TextUtils.equals(goodAtIdsText, originalGoodAtIds)) {
			params.put("good_at", goodAtIdsText);
		}
		if (!TextUtils.isEmpty(companyInput.getText().toString().trim()) 
				&& !TextUtils.equals(companyInput.getText().toString().trim(), company)) {
			params.put("company", companyInput.getText().toString().trim());
		}
		// The change is detected by name but sent as the numeric cityId.
		if (!TextUtils.equals(cityName, cityText.getText().toString())) {
			params.put("city", cityId + "");
		}
		if (!TextUtils.equals(remark == null ? "" : remark, selfIntroInput.getText().toString())) {
			params.put("remark", selfIntroInput.getText().toString().trim());
		}
		if (!TextUtils.equals(qq == null ? "" : qq, qqInput.getText().toString())) {
			params.put("qq", qqInput.getText().toString().trim());
		}
		return params;
	}

	/**
	 * Re-enables save after a failed or abandoned submit; the next edit recomputes the state
	 * through updateSubmitState(false).
	 */
	private void restoreSubmit() {
		saveView.setEnabled(true);
		submitLayout.setEnabled(true);
		progressLayout.setVisibility(View.GONE);
	}

	public void submitProfile() {
		// Save is disabled while a request is in flight, so repeated taps cannot start a second
		// submit.
		progressLayout.setVisibility(View.VISIBLE);
		saveView.setEnabled(false);
		submitLayout.setEnabled(false);

		// With a new avatar, the image is uploaded first. The profile post then goes out from the
		// "avatar" branch of onResponse, carrying the other changed fields plus the returned url.
		if (!TextUtils.isEmpty(avatarPath)) {
			httpUtils.uploadImage("avatar", avatarPath, this);
		} else {
			HashMap<String, String> params = buildUpdateParams();
			// An empty map means no field differs from the baseline, so nothing is posted and the
			// UI is restored.
			if (params != null && params.size() >= 1) {
				httpUtils.post("user", "https://api.service.example/api6.1/user/mechanicupdate", params, this);
			} else {
				ToastUtils.showToast(this, "没有任何修改内容");
				restoreSubmit();
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.common_header_left_logo:
			finish();
			// Passing 0 for both animations makes the close happen without a transition.
			overridePendingTransition(0, 0);
			break;
		case R.id.rl_avatar:
			// The picker opens only when requestPermissions returns false. 122 is the request code
			// that onActivityResult pairs with result PERMISSIONS_DENIED to show the settings hint.
			if (!PermissionRequester.request(this, permissions, 122)) {
				showAvatarPicker();
			}
			break;
		// Opens the full-size viewer only when a big avatar url exists; any exception from reading
		// the user is logged and leaves the url null.
		case R.id.iv_avatar: {
			String currentAvatarUrl = null;
			try {
				currentAvatarUrl = MasterApplication.getUser(this).getAvatar_file_big();
			} catch (Exception e) {
				BcbLogger.debug(TAG, e);
			}
			if(!TextUtils.isEmpty(currentAvatarUrl)){
				Intent i = new Intent(this,ImageDetialActivity.class);
				i.putExtra("url", currentAvatarUrl);
				startActivity(i);
				overridePendingTransition(0, 0);
			}
			break;
		}
		case R.id.ll_submit:
			// The keyboard is hidden before submitting; the text watchers have already refreshed
			// the save state.
			KeyboardUtils.hideSoftInput(UserBasicActivity.this, view);
			MobclickAgent.onEvent(this, "Profile_save");
			submitProfile();
			break;
		case R.id.rl_city:
			// The city choice is recognised in onActivityResult by result code 101 with extras
			// "name" and "id", not by this request code.
			startActivityForResult(new Intent(this, CityActivity.class), 101);
			break;
		case R.id.rl_time:
			DisplayMetrics metric = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metric);
			int screenWidthPixels = metric.widthPixels;
			int screenHeightPixels = metric.heightPixels;
			// The current date text seeds the dialog; an empty text gives year, month and day of
			// 0. For example, "2015-03-01" yields 2015, 3 and 1.
			int[] timeStr = splitToInts(this.timeText.getText().toString(), "-");
			DateSelectDialog dateSelectDialog = new DateSelectDialog(this,
					new DateSelectDialog.OnDateSetListener() {
						@Override
						public void onDateSet(String selectYear,
								String selectMonth, String selectDay) {
							// The picked parts are joined with "-" as given; hasChanges compares
							// this text with startTime as a string.
							UserBasicActivity.this.timeText
									.setText(selectYear + "-" + selectMonth
											+ "-" + selectDay);
							updateSubmitState(false);
						}
					}, timeStr[0], timeStr[1], timeStr[2],
					screenWidthPixels, screenHeightPixels);
			Window dateSelectWindow = dateSelectDialog.getWindow();
			dateSelectWindow.setGravity(Gravity.BOTTOM);
			dateSelectWindow.setWindowAnimations(R.style.dialogstyle);
			dateSelectDialog.setCancelable(true);
			dateSelectDialog.show();
			break;
		case R.id.rl_brand:
			// Re-seeds AppState.pendingList from the shown brands, split on "、", so the brand
			// screen opens with the current selection; if the text is empty the list keeps its
			// contents.
			if(!TextUtils.isEmpty(brandText.getText().toString())){
				AppState.pendingList.clear();
				String sign[] = brandText.getText().toString().split("、");
				for(int i = 0;i<sign.length;i++){
					AppState.pendingList.add(sign[i]);
				}
			}
			startActivityForResult(new Intent(this,BrandsActivity.class), 102);
			break;
		case R.id.rl_type:
			// onActivityResult reads a type selection that comes back with request 222 and result
			// 12, from the extras "tag" and "right".
			SelectListRnActivity.start(UserBasicActivity.this, "3", goodAtIds, true);
			break;
		case R.id.user_basic_root:
			KeyboardUtils.hideSoftInput(UserBasicActivity.this, view);
			break;
		case R.id.ll_root:
			KeyboardUtils.hideSoftInput(UserBasicActivity.this, view);
			break;
		case R.id.rl_job:
			// Request 103 returns the chosen job title in the "title" extra.
			startActivityForResult(new Intent(this,
					TitleSelectActivity.class), 103);
			break;
		}
	}
	
	/**
	 * 获取时间信息
	 * @param time 格式yyyy-mm-dd
	 * @param divide 分隔符
	 * @return 分别是年月日
	 */
	public static int[] splitToInts(String time, String divide) {
		int[] arr = new int[] { 0, 0, 0, 0, 0 };
		if (time == null || time.length() <= 0)
			return arr;
		String[] strNums = time.split(divide);
		int index = 0;
		for (String string : strNums) {
			arr[index++] = Integer.valueOf(string);
		}
		return arr;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Analytics session tracking: onPause and onResume must stay paired.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Removes the notifier listeners added in bindListeners and cancels requests started
		// through httpUtils.
		super.onDestroy();
		StringNotifier.getInstance().removeListener(this);
		UserNotifier.getInstance().removeListener(this);
		httpUtils.cancel();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onResponse(String content, String tag, Header[] headers) {
		BcbLogger.debug(TAG + ": " + content);
		if (tag.equals("region")) {
			parseCityResponse(content);
		} else if ("avatar".equals(tag)) {
			// An upload reply counts as successful only with code 200 and a non-empty url; every
			// other outcome restores the submit UI.
			if (TextUtils.isEmpty(content)) {
				ToastUtils.showToast(UserBasicActivity.this, "");
				restoreSubmit();
			} else {
				try {
					JSONObject jsonObject = new JSONObject(content);
					if (200 != jsonObject.getInt("code")) {
						ToastUtils.showToast(UserBasicActivity.this,
								getString(R.string.network));
						restoreSubmit();
					} else {
						String url = jsonObject.getString("url");
						if (TextUtils.isEmpty(url)) {
							ToastUtils.showToast(UserBasicActivity.this,
									getString(R.string.network));
							restoreSubmit();
						} else {
							// The profile post reuses the "user" tag, so its reply is handled by
							// the branch below together with the avatar url.
							HashMap<String, String> params = buildUpdateParams();
							if (null == params) {
								params = new HashMap<String, String>();
							}
							params.put("avatar", url);
							httpUtils
									.post("user", "https://api.service.example/api6.1/user/mechanicupdate",
											params, this);
						}
					}
				} catch (Exception e) {
					BcbLogger.debug(TAG, e);
					restoreSubmit();
				}
			}
		} else if (tag.equals("user")) {
			// The submit UI is restored before the reply is examined, so it is ready again
			// whatever the outcome.
			saveView.setEnabled(true);
			submitLayout.setEnabled(true);
			progressLayout.setVisibility(View.GONE);
			Gson gson = new Gson();
			UserBeanResponse response = (UserBeanResponse) gson.fromJson(content,
					UserBeanResponse.class);
			// Gson returns null for empty content, which is reported as a network error.
			if (response == null) {
				ToastUtils.showToast(UserBasicActivity.this,
						getString(R.string.network));
			} else {
				// Here code 0 means success, unlike the avatar upload, which uses 200.
				if (response.getCode() != 0) {
					ToastUtils.showToast(UserBasicActivity.this,
							response.getMessage());
				} else {
					try {
						// Stores the returned user, runs the auth check and notifies user
						// listeners; the screen closes even if one of these throws.
						MasterApplication.setUser(response.getResult(),
								UserBasicActivity.this);
						AuthMessage authMessage = new AuthMessage();
						authMessage.setAuth_code(response.getResult().getAuth_code());
						DialogUtils.checkAuth(authMessage, this);
						UserNotifier.getInstance().requestUpdate();
					} catch (Exception e) {
						BcbLogger.debug(TAG, e);
					}
					finish();
				}
			}
		}
	}

	@Override
	public void onFailure(int statusCode, String tag) {
		// Only the two submit tags restore the UI; failures of any other tag, such as "region",
		// are ignored.
		if (tag.equals("user") || tag.equals("avatar")) {
			saveView.setEnabled(true);
			submitLayout.setEnabled(true);
			progressLayout.setVisibility(View.GONE);
			ToastUtils.showToast(UserBasicActivity.this, "网络异常");
		}
	}

	/**
	 * Takes the first entry of "result" when code is 0 and shows its name. Any parse error is
	 * logged and leaves the city as it was.
	 */
	public void parseCityResponse(String content) {
		try {
			JSONObject jsonObject = new JSONObject(content);
			int status = jsonObject.getInt("code");
			if (Integer.valueOf(status) != 0)
				return;
			JSONArray jsonArray = jsonObject.getJSONArray("result");
			if (null == jsonArray || jsonArray.length() < 1)
				return;
			JSONObject object = jsonArray.getJSONObject(0);
			cityId = object.getInt("cid");
			cityName = object.getString("name");
			cityText.setText(cityName);
		} catch (Exception e) {
			BcbLogger.debug("", e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			super.onActivityResult(requestCode, resultCode, data);
			// 122 is the permission request code used by the avatar row click.
			if (requestCode == 122 && resultCode == PermissionsActivity.PERMISSIONS_DENIED) {
				ToastUtils.showToast(this, "请到设置中设置相关权限!");
				return;
			}
			// 11 is the camera request, for which avatarPath was set before the launch; 12 is the
			// gallery pick, whose path is resolved from the returned data. A cancelled result
			// clears avatarPath so no upload happens.
			if (12 == requestCode || 11 == requestCode) {
				if (Activity.RESULT_OK != resultCode) {
					avatarPath = null;
					return;
				}
				// 相册选取图片
				if (12 == requestCode) {
					avatarPath = FilePathResolver.getPath(this, data);
				}
				if (TextUtils.isEmpty(avatarPath)) {
					avatarPath = null;
					return;
				}
				File file = new File(avatarPath);
				// The preview is shown only if the file exists; otherwise avatarPath is cleared
				// and no change is counted.
				if (null != file && file.exists()) {
					imageLoader.displayImage("file://" + avatarPath,
							avatarView, options);
				} else {
					avatarPath = null;
				}
			} else if (103 == requestCode) {
				if (Activity.RESULT_OK != resultCode) {
					return;
				}

				String titleStr = data.getStringExtra("title");
				if (TextUtils.isEmpty(titleStr)) {
					return;
				} else {
					titleText.setText(titleStr);
				}
			} else if (resultCode == 101) {
				Bundle bundle = data.getExtras();
				String str = bundle.getString("name");
				int id = bundle.getInt("id");
				cityId = id;
				cityText.setText(str);
			} else if (resultCode == 102) {
				if (AppState.pendingList == null)
					return;
				StringBuffer buffer = new StringBuffer();
				StringBuffer buffer1 = new StringBuffer();
				for (int i = 0; i < AppState.pendingList.size(); i++) {
					if (i == AppState.pendingList.size() - 1) {
						buffer.append(AppState.pendingList.get(i));
						buffer1.append(AppState.pendingList.get(i));
					} else {
						buffer.append(AppState.pendingList.get(i) + ",");
						buffer1.append(AppState.pendingList.get(i) + "、");
					}
				}
				brandText.setText(buffer1.toString());
				memo = buffer.toString();
			}
			// This is a separate check after the chain, not part of it. An empty id array clears
			// the tag views but leaves goodAtIdsText unchanged.
			if (requestCode == 222 && resultCode == 12) {
				StringBuffer buffer2 = new StringBuffer();
				goodAtTags = data.getStringArrayExtra("tag");
				goodAtIds = data.getStringArrayExtra("right");
				typeLayout.removeAllViews();
				if (goodAtIds.length > 0) {
					typeLayout.setVisibility(View.VISIBLE);
					for (int i = 0; i < goodAtIds.length; i++) {
						if (i == goodAtIds.length - 1) {
							buffer2.append(goodAtIds[i]);
						} else {
							buffer2.append(goodAtIds[i] + ",");
						}
						View v = (View) LayoutInflater.from(this).inflate(
								R.layout.setting_type_select_item, typeLayout,
								false);
						TextView tvTag = (TextView) v.findViewById(R.id.tv_type);
						tvTag.setText(goodAtTags[i]);
						typeLayout.addView(v);
					}
					goodAtIdsText = buffer2.toString();
				}
			}
		} catch (Exception e) {
			BcbLogger.debug(TAG, e);
			// Any exception, including one from resolving a gallery path, shows this hint instead
			// of crashing.
			ToastUtils.showToast(this, "请尝试选择系统相册打开！");
		} finally {
			updateSubmitState(false);
		}
	}

	/**
	 * Bottom-anchored chooser with camera, gallery and cancel; the window content is set only
	 * after show().
	 */
	private void showAvatarPicker() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int screenWidthPixels = metric.widthPixels;
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.dialogstyle);
		window.setContentView(R.layout.img_select);
		TextView tvHeader = (TextView) window.findViewById(R.id.tv_select_pic);
		tvHeader.setGravity(Gravity.CENTER);
		TextView tvTake = (TextView) window.findViewById(R.id.tv_take_photo);
		tvTake.setGravity(Gravity.CENTER);
		TextView tvPick = (TextView) window.findViewById(R.id.tv_pick_photo);
		tvPick.setGravity(Gravity.CENTER);
		TextView tvCancel = (TextView) window.findViewById(R.id.tv_cancle);
		tvCancel.setGravity(Gravity.CENTER);
		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		tvTake.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without mounted storage the click does nothing and the dialog stays open.
				if (StoragePaths.isSdCardMounted()) {
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					File file = StoragePaths.createTempImageFile();
					if (file != null) {
	                    Uri uri = null;
	                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
	                        uri = FileProvider.getUriForFile(
	                                UserBasicActivity.this,
	                                "com.eldara.master.fileprovider",
	                                file);
	                    } else {
	                        uri = Uri.fromFile(file);
	                    }
	                    if (uri != null) {
	                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
	                    }
						// The path is recorded before the launch because the camera result
						// (request 11) carries no path, and onActivityResult reads it from
						// avatarPath.
						avatarPath = file.getAbsolutePath();
					}
					startActivityForResult(intent, 11);// 拍照取图
					dialog.dismiss();
				}
			}
		});
		tvPick.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Gallery pick with request 12; the chosen image's path is resolved in
				// onActivityResult.
				Intent intent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

				startActivityForResult(intent, 12);// 选取图片
				dialog.dismiss();
			}
		});
	}
	

	@Override
	public void onValueChanged(String type) {
		DialogUtils.showLogoutDialog(type, this);
	}

	@Override
	public void onUserLogin(UserBean user) {
	}

	@Override
	public void onUserUpdate() {
	}

	@Override
	public void onUserLogout() {
		// Closes this screen when the user logs out elsewhere.
		UserBasicActivity.this.finish();
	}

	@Override
	public void onRegion() {
	}

	/**
	 * Shared by the company, qq and self-introduction inputs; only afterTextChanged acts,
	 * recomputing the save state after every edit.
	 */
	private TextWatcher inputWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			updateSubmitState(false);
		}
	};

}
