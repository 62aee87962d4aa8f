/*
 * Logs a user in with a WeChat authorization code through three chained asynchronous requests. The
 * code is exchanged for an access token and openid, those are used to fetch the profile, and the
 * profile is posted to the app server's third-party login. Each step starts the next from its
 * success callback, and each failure path shown calls onLoginFailed on the stored listener. The
 * listener is kept in a field, so a second loginWithCode replaces it for any chain still running.
 * A static instance is shared through getInstance until release clears it.
 */
package com.eldara.master.pay;

import android.content.Context;
import android.text.TextUtils;

import com.eldara.log.BcbLogger;
import com.eldara.master.MasterApplication;
import com.eldara.master.R;
import com.eldara.master.common.CacheUtils;
import com.eldara.master.model.UserBeanExtend;
import com.eldara.master.utils.HttpApi;
import com.eldara.master.utils.HttpCallback;
import com.eldara.master.utils.ToastUtils;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

public class WeChatLogin {
	private Context context;
	private HttpApi apiClient;
	private final IWXAPI wxApi;
	private String appId = "";
	private String appSecret = "";
	private String authCode;
	// 是否登录中
	private boolean loggingIn = false;
	private LoginListener listener;
	/**
	 * Created lazily without synchronization and keeps the first context passed in.
	 */
	private static WeChatLogin instance;
	
	public WeChatLogin(Context context){
		this.context = context;
		apiClient = new HttpApi();
		wxApi = WXAPIFactory.createWXAPI(this.context, "");
		wxApi.registerApp("");
	}

	/**
	 * Later calls return the existing instance and ignore their context argument.
	 */
	public static WeChatLogin getInstance(Context context) {
		if (instance == null) {
			instance = new WeChatLogin(context);
		}
		return instance;
	}

	/**
	 * Clears the shared instance, so the next getInstance builds a new one with a fresh context.
	 */
	public void release() {
		instance = null;
		context = null;
	}

	private void showToast(int resId) {
		ToastUtils.showToast(context, getString(resId));
	}
	
	private String getString(int resId) {
		return context.getResources().getString(resId);
	}
	
	/**
	 * 使用授权码登录
	 * @param authCode
	 * @return 授权码不为空并已发起请求时返回 true
	 */
	public boolean loginWithCode(String authCode, LoginListener listener) {
		// Returns true as soon as the token request is sent, not when login succeeds; a null or
		// empty code returns false without calling the listener.
		boolean result = false;

		this.listener = listener;

		loggingIn = false;

		this.authCode = authCode;
		if (!TextUtils.isEmpty(this.authCode)) {
			// 申请 access_token
			String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + appId + "&secret=" + appSecret + "&code=" + this.authCode + "&grant_type=authorization_code";
			requestAccessToken(url);
			result = true;
		}
		return result;
	}
	
	public void requestAccessToken(String url) {
		AsyncHttpClient client = new AsyncHttpClient();
		// If the response lacks access_token or openid, getString throws and the catch reports a
		// failure.
		client.get(url, null, new JsonHttpResponseHandler(){
			@Override
			public void onStart() {
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					String access_token = response.getString("access_token");
					String openid = response.getString("openid");
					
					// 成功 申请 基本信息
					fetchUserInfo(access_token, openid);
				} catch (Exception e) {
					if (listener != null) {
						listener.onLoginFailed();
					}
					e.printStackTrace();
				}
					
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject response) {
				if (listener != null) {
					listener.onLoginFailed();
				}
			}
			
		});
	}
	
	public void fetchUserInfo(String access_token, String openid) {
		// The cached "code" entry is overwritten before the profile request is sent, whatever that
		// request's outcome.
		CacheUtils.putValue(context, "code", "");
		String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + access_token + "&openid=" + openid;
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, null, new JsonHttpResponseHandler(){
			@Override
			public void onStart() {
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					// A non-string field fails the cast and a missing field throws JSONException;
					// both reach the outer catch and report failure.
					String unionid = (String) response.get("unionid");
					String openid = (String) response.get("openid");
					String nickname = (String) response.get("nickname");
					String sex = response.getString("");
					// Gender is normalised to "1", "2" or "0", so any other value, such as "3",
					// becomes "0".
					if (sex.equals("1")){
						sex = "1";
					}
					else if (sex.equals("2")){
						sex = "2";
					}
					else {
						sex = "0";
					}
					// The avatar is optional: if reading headimgurl throws, this placeholder is
					// sent instead.
					String icon = "0";
					try {
						icon = (String) response.get("headimgurl");
					} catch (Exception e) {
						e.printStackTrace();
					}

					loginThirdParty("19", unionid, openid, icon, sex, nickname);
				} catch (Exception e) {
					if (listener != null) {
						listener.onLoginFailed();
					}
					e.printStackTrace();
				}
					
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject response) {
				if (listener != null) {
					listener.onLoginFailed();
				}
			}
			
		});
	}
	
	public void loginThirdParty(String sourceFrom, String unionid, String openid, String icon, String sex, String nickname) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("source_from", sourceFrom);
		// openid is sent as source_uid and unionid as unique_id.
		params.put("source_uid", openid);
		params.put("unique_id", unionid);
		params.put("avatar", icon);
		params.put("gender", sex);
		params.put("real_name", nickname);
		// The uid is added only when a user is already stored in the application.
		if (MasterApplication.getUser(MasterApplication.getInstance()) != null) {
			params.put("uid", MasterApplication.getUser(MasterApplication.getInstance()).getUid());
		}
		
		apiClient.post("login", "https://api.carservice.example/api6.1/user/loginthird", params, new HttpCallback() {
			
			@Override
			public void onResponse(String content, String action, Header[] header) {
				// A null body means there is no usable response, so the network toast is shown and
				// failure is reported.
				if(null == content){
					showToast(R.string.network_anomaly);
					if (listener != null) {
						listener.onLoginFailed();
					}
					return;
				}
				
				UserBeanExtend bean = null;
				// Gson errors are logged and leave bean null, which the next check handles.
				try {
					Gson gson = new Gson();
					bean = gson.fromJson(content, UserBeanExtend.class);
				} catch (Exception e) {
					BcbLogger.debug("", e);
				}
				
				if(null == bean){
					showToast(R.string.network_anomaly);
					if (listener != null) {
						listener.onLoginFailed();
					}
					return;
				}
				
				// For a non-zero code the listener is told first, then the server message is
				// shown.
				if(bean.getCode() != 0){
					if (listener != null) {
						listener.onLoginFailed();
					}
					ToastUtils.showToast(context, "" + bean.getMessage());
					return;
				}
				
				// Success only notifies the listener; the parsed user is not stored here.
				if (listener != null) {
					listener.onLoginSuccess();
				}
			}
			
			@Override
			public void onFailure(int errorCode, String content) {
				if (listener != null) {
					listener.onLoginFailed();
				}
			}
		}); 
	}
	
	/**
	 * Receives the outcome of the chain; success is signalled only after the server returns code
	 * 0.
	 */
	public interface LoginListener{
		public void onLoginSuccess();
		public void onLoginFailed();
	}
}
