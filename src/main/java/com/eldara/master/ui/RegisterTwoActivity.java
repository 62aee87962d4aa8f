/*
 * Second registration step: collects a repair title, a city and at least one brand for the phone
 * verified in RegisterOneActivity, then posts them to the mechanic registration endpoint. On start
 * it clears AppState.pendingList, reads the phone and invite code extras, and asks the server for
 * a city to prefill. Title, city and brands come back from picker activities through
 * onActivityResult. Brand choices pass both ways through AppState.pendingList and appear as
 * inflated chips in memberLayout. A successful registration caches the auth cookie, saves the
 * user, calls changeRegion on UserNotifier, opens RegisterActivity and finishes this screen.
 */
package com.eldara.master.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.TagAliasCallback;

import com.eldara.log.BcbLogger;
import com.eldara.master.AppState;
import com.eldara.master.MasterApplication;
import com.eldara.master.R;
import com.eldara.master.common.CacheUtils;
import com.eldara.master.common.DialogUtils;
import com.eldara.master.manager.UserNotifier;
import com.eldara.master.model.AuthMessage;
import com.eldara.master.model.UserBean;
import com.eldara.master.model.UserBeanResponse;
import com.eldara.master.utils.HttpCallback;
import com.eldara.master.utils.KeyboardUtils;
import com.eldara.master.utils.ToastUtils;
import com.eldara.master.widget.HtmlUtils;
import com.blueware.agent.android.instrumentation.GsonInstrumentation;
import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.google.gson.Gson;
import com.eldara.master.utils.HttpApi;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 注册第二步：提交维修职位、所在城市和擅长品牌
 */
public class RegisterTwoActivity extends BaseActivity implements View.OnClickListener, TagAliasCallback, UserNotifier.UserListener, HttpCallback {

	public static final String TAG = RegisterTwoActivity.class.getName();
	private Context context = this;
	private RelativeLayout rootLayout, registerLayout, titleLayout,memLayout;
	private ProgressBar registerProgress;
	private LinearLayout contentLayout,memberLayout;
	private ImageView closeButton;
	private TextView cityText, registerText,titleText,brandsHintText,titleInfoText;
	/**
	 * cityName starts empty and brands starts null. Only a brand result sets brands, and it is
	 * also the only way memberLayout gets children, so validateForm's child check means brands is
	 * set before postRegister reads it.
	 */
	private String phone,inviteCode,title, cityName="",brands;
	/**
	 * 0 means no city is chosen. It is set from the region reply or the city picker.
	 */
	private int cityId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_two);
		initData();
		initViews();
		requestRegion();

	}

	public void initData() {
		// Clears brands left in the shared list by an earlier visit, so the brand picker starts
		// empty.
		if(AppState.pendingList!=null){
			AppState.pendingList.clear();
		}
		setTitlePadding(findViewById(R.id.iv_title_pic));
		Intent intent = getIntent();
		phone = intent.getStringExtra("phone");
		inviteCode=intent.getStringExtra("inviteCode");
	}

	public void initViews() {
		rootLayout = (RelativeLayout) findViewById(R.id.rl_root);
		titleLayout = (RelativeLayout) findViewById(R.id.rl_title_btn);
		registerLayout = (RelativeLayout) findViewById(R.id.rl_register);
		memLayout = (RelativeLayout) findViewById(R.id.rl_mem);
		registerProgress = (ProgressBar) findViewById(R.id.pb_register);
		contentLayout = (LinearLayout) findViewById(R.id.ll_root);
		closeButton = (ImageView) findViewById(R.id.iv_title_btn_left);
		cityText = (TextView) findViewById(R.id.tv_city);
		titleInfoText = (TextView) findViewById(R.id.tv_title_info);
		memberLayout=(LinearLayout) findViewById(R.id.ll_mem);
		titleText=(TextView) findViewById(R.id.tv_title);
		registerText = (TextView) findViewById(R.id.tv_register);
		brandsHintText=(TextView) findViewById(R.id.tv_brandsHint);
		closeButton.setOnClickListener(this);
		cityText.setOnClickListener(this);
		memLayout.setOnClickListener(this);
		contentLayout.setOnClickListener(this);
		rootLayout.setOnClickListener(this);
		registerLayout.setOnClickListener(this);
		titleLayout.setOnClickListener(this);
		UserNotifier.getInstance().addListener(this);
		titleText.setText(getString(R.string.register_two_title));
	}

	public void validateForm() {
		// Title and city are read from the views, so the shown text is what gets validated,
		// whichever path filled it. Brands are checked by chip count.
		title=titleInfoText.getText().toString();
		cityName=cityText.getText().toString();
		if (TextUtils.isEmpty(title)) {
			ToastUtils.showToast(context, "请选择维修职位");
		} else if (TextUtils.isEmpty(cityName)) {
			ToastUtils.showToast(context, "请选择所在城市");

		} 
		else if(memberLayout.getChildCount() == 0){
			ToastUtils.showToast(context, "请选择擅长品牌");
		}else {
			postRegister();
		}

	}

	public void postRegister() {
		// The register button is locked with a spinner shown until onResponse or onFailure
		// restores it.
		registerLayout.setEnabled(false);
		registerText.setVisibility(View.GONE);
		registerProgress.setVisibility(View.VISIBLE);

		HashMap<String, String> formMap = new HashMap<String, String>();
		formMap.put("phone", phone);
		// Optional fields are added only when present. The invite key here is "invitecode", unlike
		// the "invite" key in the first step.
		if (!TextUtils.isEmpty(inviteCode)){
			formMap.put("invitecode", inviteCode);
		}
		if (!TextUtils.isEmpty(title)) {
			formMap.put("title", HtmlUtils.encode(title));
		}
		// cityid is sent only with a non-zero id and a non-empty name.
		if (cityId != 0&&!cityName.equals("") ) {
			formMap.put("cityid", String.valueOf(cityId));
		}
		if(!brands.equals("")){
			formMap.put("mem",  brands);
		}
		httpUtils.post("data", "http://api.carhelper.example/api2.0/user/mechanicregister/", formMap, this);
	}

	/**
	 * 请求城市信息
	 */
	private void requestRegion(){
		// Sent with no parameters; the reply comes back under the "region" tag.
		HashMap<String, String> formMap = new HashMap<String, String>();
		httpUtils.get("region", "http://api.carhelper.example/api6.1/util/getcitybycoordinate/", formMap, this);
	}
	/**
	 * 处理城市返回信息
	 * @param response
	 */
	public void onRegionResponse(String response){
		JSONObject jsonO;
		try {
			jsonO = JSONObjectInstrumentation.init(response);

			int code = Integer.valueOf(jsonO.getInt("code"));
			// On success the whole reply also goes to handleAuthJson, and only the first city in
			// result is used. An empty array leaves the city blank for the user to pick.
			if (code == 0){
				DialogUtils.handleAuthJson(response, context);
				JSONArray array = jsonO.getJSONArray("result");
				if (array.length() > 0){
					JSONObject city = array.getJSONObject(0);
					cityId = city.getInt("cid");
					cityName = city.getString("name");
					cityText.setText(cityName);
				}
			}
		} catch (Exception e) {
			BcbLogger.error(TAG + ": " + e.toString());
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_title_btn:
			startActivityForResult(new Intent(this, TitleSelectActivity.class), 12);
			break;
		case R.id.tv_city:
			startActivityForResult(new Intent(context, CityActivity.class), 101);
			break;
		case R.id.rl_mem:
			// Copies the current chips into the shared list so BrandsActivity opens with them.
			// With no chips the list is left as it is.
			if(memberLayout.getChildCount()>0){
				AppState.pendingList.clear();
				for(int i=0;i<memberLayout.getChildCount();i++){
					View brandView=memberLayout.getChildAt(i);
					TextView 	brandText=(TextView)brandView.findViewById(R.id.tv_brand);
					AppState.pendingList.add(brandText.getText().toString());
				}
			}
			startActivityForResult(new Intent(context, BrandsActivity.class), 102);
			break;
		case R.id.iv_title_btn_left:
			finish();
			break;
		case R.id.ll_root:
			KeyboardUtils.hideSoftInput(context, v);
			break;
		case R.id.rl_root:
			KeyboardUtils.hideSoftInput(context, v);
			break;
		case R.id.rl_register:
			KeyboardUtils.hideSoftInput(context, v);
			validateForm();
			break;
		}
	}

	@Override
	public void onResponse(String res, String tag, Header[] headers) {
		BcbLogger.info(TAG + ": " + tag);
		if(tag.equals("region")){
			onRegionResponse(res);
		}else if(tag.equals("data")){
			// The spinner is cleared before parsing, so the button is usable again whatever the
			// outcome.
			registerLayout.setEnabled(true);
			registerText.setVisibility(View.VISIBLE);
			registerProgress.setVisibility(View.GONE);
			Gson gson = new Gson();
			UserBeanResponse registerResponse = GsonInstrumentation.fromJson(gson,res,UserBeanResponse.class);
			int code = registerResponse.getCode(); 
			if (code != 0){	
				ToastUtils.showToast(context, registerResponse.getMessage()); 
			}else{
				// On success the cookie is cached only when non-empty, but HttpApi.setAuth
				// receives it even when it is null.
				String auth = null;
				try { 
					auth = extractAuthCookie(headers);
					if (!TextUtils.isEmpty(auth)) {
						CacheUtils.putValue(context, "login_auth", auth);
					}
				} catch (Exception e) {
					BcbLogger.debug(TAG, e);
				}
				HttpApi.setAuth(auth);
				try { 
					// Any exception in this sequence is only logged, leaving the user on this
					// screen.
					MasterApplication.saveUser(registerResponse.getResult(), context);
					AuthMessage authMessage = new AuthMessage();
					authMessage.setAuth_code(registerResponse.getResult().getAuth_code());
					DialogUtils.checkAuth(authMessage, context);
					// RegisterOneActivity finishes itself when its onRegion listener method is
					// called.
					UserNotifier.getInstance().changeRegion(); 
					startActivity(new Intent(context, RegisterActivity.class));
					finish();
				} catch (Exception e) { 
					BcbLogger.debug("", e);
				}
			} 
		} 
	}
	/**
	 * Returns the first Set-Cookie value up to its first ';'; for example, "auth=abc; Path=/"
	 * gives "auth=abc". Null entries are skipped. If that first Set-Cookie value is empty or has
	 * no ';', null is returned without looking at later ones, and null is also returned when no
	 * such header exists.
	 */
	private String extractAuthCookie(Header[] headers) {
		String key = "Set-Cookie";
		String auth = null;
		if (headers != null && headers.length >= 1) {
			for (Header header : headers) {
				if (header == null) {
					continue;
				}
				if (key.equals(header.getName())) {
					String value = header.getValue();
					if (!TextUtils.isEmpty(value)) {
						int index = value.indexOf(";");
						if (-1 != index) {
							return value.substring(0, index);
						}
					}
					return auth;
				}

			}
		}
		return auth;
	}
	@Override
	public void onFailure(int res, String msg) {
		// Restores the register button for a failure of either request, including the region
		// lookup.
		registerLayout.setEnabled(true);
		registerText.setVisibility(View.VISIBLE);
		registerProgress.setVisibility(View.GONE);
		ToastUtils.showToast(context, getString(R.string.network));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Title results are matched by request code 12 and need RESULT_OK. The city and brand
		// branches instead match resultCode 101 and 102, whichever request produced them.
		if (12 == requestCode) {
			if (RESULT_OK == resultCode) {
				String title = data.getStringExtra("title");
				if (!TextUtils.isEmpty(title)) {
					titleInfoText.setText(title);
				}
			}
		}else if (resultCode == 101){
			Bundle bundle = data.getExtras();
			cityName = bundle.getString("name");
			// A missing id yields 0, which postRegister treats as no city.
			cityId = bundle.getInt("id", 0);
			cityText.setText(cityName);
		}
		else if (resultCode == 102){
			// Rebuilds the chips from the shared list: it removes every old chip, inflates one
			// chip per entry and joins the entries with commas, so [A, B, C] gives "A,B,C". An
			// empty list leaves brands empty with no chips, so validateForm rejects the form.
			StringBuffer	s=new StringBuffer();
			   if(AppState.pendingList!=null){
				memberLayout.removeAllViews();
				brandsHintText.setVisibility(View.GONE);
				for(int i=0;i<AppState.pendingList.size();i++){
					  if(i == AppState.pendingList.size()-1){
						  s.append(AppState.pendingList.get(i));
					   }else {
						   s.append(AppState.pendingList.get(i)+",");
					   }
					View brand = LayoutInflater.from(context).inflate(R.layout.brand_select_item, memberLayout,false);
					TextView textView = (TextView) brand.findViewById(R.id.tv_brand);
					textView.setText(AppState.pendingList.get(i));
					memberLayout.addView(brand);
				}
				brands=s.toString();
			}
		}
	
	}

	@Override
	public void gotResult(int responseCode, String alias, Set<String> tags) {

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

	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports the session resume and pause to the analytics agent.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() { 
		// Pairs with addListener in initViews, so the notifier no longer calls this destroyed
		// activity.
		UserNotifier.getInstance().removeListener(this);
		super.onDestroy();
	}

}
