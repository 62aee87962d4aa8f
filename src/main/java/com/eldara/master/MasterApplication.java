/*
 * The static user, config and auth fields are caches filled lazily: getUser, getConfig and
 * getAuthMessage read preferences only while their cache is null, and the set methods update the
 * cache and preferences together. onCreate clears the caches, takes the device id and the saved
 * coordinates, then loads the user, which also sets uid, and the config, which decides useHttps.
 * Saving a location writes lng and lat, and when a callback is given it asks the server for the
 * city, whose answer fills city, cityId and provinceId.
 */
package com.eldara.master;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import com.eldara.log.BcbLogger;
import com.eldara.master.manager.UserNotifier;
import com.eldara.master.model.AuthMessage;
import com.eldara.master.model.UserBean;
import com.eldara.master.utils.HttpApi;
import com.eldara.master.utils.HttpCallback;
import com.google.gson.Gson;
import com.loopj.http.entity.Config;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The application: holds the logged-in user, the config from the server, the auth state and the
 * last location. User and config are kept as Base64 of their serialized form in the "share_bcb"
 * preferences, where CMHttpSender reads the config back.
 */
public class MasterApplication extends Application {
	private static final String FILE_NAME = "share_bcb";
	private static MasterApplication instance;
	private static UserBean user;
	private static Config config;
	private static AuthMessage authMessage;

	public static String uid = "";
	public static String lng = "";
	public static String lat = "";
	public static String longitude = "";
	public static String latitude = "";
	public static String imei;
	public static String channel = "android";
	public static String uuid;
	public static String city = "";
	public static String cityId = "";
	public static String provinceId = "";
	public static boolean useHttps = false;

	public interface CityCallback {
		void onResolved(String cityName, String cityId);

		void onFailed();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first, so getInstance and the static helpers that rely on instance work for the rest
		// of the process.
		instance = this;
		user = null;
		config = null;
		authMessage = null;
		BcbLogger.init(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		imei = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		uuid = imei;
		SharedPreferences sp = prefs(this);
		// Both name pairs get the same saved value; they are empty until a location has been
		// saved.
		lng = longitude = sp.getString("lng", "");
		lat = latitude = sp.getString("lat", "");
		getUser(this);
		Config c = getConfig(this);
		// A missing config leaves useHttps false.
		useHttps = c != null && c.isUse_https();
	}

	public static MasterApplication getInstance() {
		return instance;
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Serializes value to bytes, Base64-encodes them and stores the text. A null value, or one
	 * that fails to serialize, stores an empty string, so the next read returns null. commit
	 * writes synchronously.
	 */
	private static void write(Context context, String key, Object value) {
		String text = "";
		try {
			if (value != null) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				ObjectOutputStream oos = new ObjectOutputStream(baos);
				oos.writeObject(value);
				oos.close();
				text = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
			}
		} catch (Exception e) {
			BcbLogger.debug("", e);
		}
		prefs(context).edit().putString(key, text).commit();
	}

	private static Object read(Context context, String key) {
		// An empty or missing entry means no object; unreadable bytes also give null, after
		// logging.
		String text = prefs(context).getString(key, "");
		if (TextUtils.isEmpty(text))
			return null;
		try {
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.DEFAULT)));
			Object obj = ois.readObject();
			ois.close();
			return obj;
		} catch (Exception e) {
			BcbLogger.debug("", e);
			return null;
		}
	}

	// ---- user ----

	public static UserBean getUser(Context context) {
		// Only a null cache triggers a read, so while no user is stored every call reads
		// preferences again; uid follows whatever was read.
		if (user == null) {
			user = (UserBean) read(context, "user");
			uid = user == null ? "" : user.getUid();
		}
		return user;
	}

	/**
	 * A null user logs out: the stored user, auth state and uid are cleared.
	 */
	public static void setUser(UserBean userBean, Context context) {
		user = userBean;
		uid = userBean == null ? "" : userBean.getUid();
		// Written even when null, which stores an empty string and so erases the saved user.
		write(context, "user", userBean);
		if (userBean == null) {
			// Logout also clears auth: after setUser(null), getAuthMessage finds neither stored
			// JSON nor a user and returns null.
			setAuthMessage(null, context);
		}
	}

	public static void saveUser(UserBean userBean, Context context) {
		setUser(userBean, context);
	}

	public static UserBean getUserInfo(Context context) {
		return getUser(context);
	}

	public static UserBean getUserBean(Context context) {
		return getUser(context);
	}

	public static UserBean getLoginUser(Context context) {
		return getUser(context);
	}

	// ---- config ----

	public static Config getConfig(Context context) {
		if (config == null) {
			config = (Config) read(context, "config");
		}
		return config;
	}

	public static void setConfig(Config conf, Context context) {
		config = conf;
		useHttps = conf != null && conf.isUse_https();
		write(context, "config", conf);
	}

	public static void saveConfig(Config conf, Context context) {
		setConfig(conf, context);
	}

	// ---- auth ----

	/**
	 * The last auth state the server sent; before any, the one the stored user carries.
	 */
	public static AuthMessage getAuthMessage(Context context) {
		// Stored JSON wins. Without it, an AuthMessage is built from the user's auth_code and
		// cached, but it is not written back.
		if (authMessage == null) {
			String json = prefs(context).getString("auth", "");
			if (!TextUtils.isEmpty(json)) {
				authMessage = new Gson().fromJson(json, AuthMessage.class);
			} else if (getUser(context) != null) {
				authMessage = new AuthMessage();
				authMessage.setAuth_code(getUser(context).getAuth_code());
			}
		}
		return authMessage;
	}

	public static AuthMessage getAuthInfo(Context context) {
		return getAuthMessage(context);
	}

	public static void setAuthMessage(AuthMessage message, Context context) {
		authMessage = message;
		prefs(context).edit().putString("auth", message == null ? "" : new Gson().toJson(message)).commit();
	}

	public static int getVersionCode() {
		try {
			// Returns 0 on any failure, including a call before onCreate, when instance is still
			// null.
			return instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	// ---- location ----

	public static void saveLocation(String lngValue, String latValue, Context context, CityCallback callback) {
		lng = longitude = lngValue;
		lat = latitude = latValue;
		// The in-memory fields change before the commit, and the city lookup runs only when a
		// callback is given.
		prefs(context).edit().putString("lng", lngValue).putString("lat", latValue).commit();
		if (callback != null) {
			requestCity(lngValue, latValue, callback);
		}
	}

	/**
	 * Saves the location and tells the user listeners that the region changed.
	 */
	public static void saveLocationAndNotify(String lngValue, String latValue, Context context, CityCallback callback) {
		saveLocation(lngValue, latValue, context, callback);
		// Listeners are told right after saving, before any city lookup has answered.
		UserNotifier.getInstance().changeRegion();
	}

	public static void saveLocationAndNotify(String lngValue, String latValue, CityCallback callback) {
		saveLocationAndNotify(lngValue, latValue, instance, callback);
	}

	/**
	 * Resolves the city of the coordinate on the server; the first city of the result becomes
	 * city, cityId and provinceId.
	 */
	public static void requestCity(String lngValue, String latValue, final CityCallback callback) {
		HashMap<String, String> params = new HashMap<String, String>();
		new HttpApi().get("region", "http://api.carhelper.example/api6.1/util/getcitybycoordinate/", params, new HttpCallback() {
			@Override
			public void onResponse(String result, String tag, Header[] headers) {
				try {
					JSONArray array = new JSONObject(result).getJSONArray("result");
					// getJSONObject(0) throws on an empty array, which lands in the catch and
					// calls onFailed; a missing name or cid does the same.
					JSONObject item = array.getJSONObject(0);
					city = item.getString("name");
					cityId = item.getString("cid");
					// optString gives an empty string when province_id is absent, so only name and
					// cid are required.
					provinceId = item.optString("province_id");
					callback.onResolved(city, cityId);
				} catch (Exception e) {
					callback.onFailed();
				}
			}

			@Override
			public void onFailure(int statusCode, String tag) {
				// HTTP failures reach the same onFailed as parse errors, so the callback cannot
				// tell them apart.
				callback.onFailed();
			}
		});
	}
}
