/*
 * Reads and writes single values in a private preferences file, choosing the typed
 * SharedPreferences call from the runtime class of the value or default, and can clear the whole
 * file.
 */
package com.eldara.carmaster.im.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 包含参数：整型、字符串、布尔型以及浮点型数据的读取和更新操作
 */
public class SharedPreferencesUtils {
	
	private static final String FILE_NAME = "share_bcb";
	/**
	 * 存储整型、字符串、布尔型以及浮点型数据的方法
	 */
	@Deprecated
	public static void setParam(Context context, String key, Object object) {

		// object must not be null, since its class is read first; only String, Integer, Boolean,
		// Float and Long are written, and any other type, such as Double, leaves the editor empty.
		String type= object.getClass().getSimpleName();
		
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();

		if ("String".equals(type)) {
			editor.putString(key, (String) object);
		} else if ("Integer".equals(type)) {
			editor.putInt(key, (Integer) object);
		} else if ("Boolean".equals(type)) {
			editor.putBoolean(key, (Boolean) object);
		} else if ("Float".equals(type)) {
			editor.putFloat(key, (Float) object);
		} else if ("Long".equals(type)) {
			editor.putLong(key, (Long) object);
		}
		// commit writes synchronously before the method returns.
		editor.commit();
	}

	/**
	 * 获取整型、字符串、布尔型以及浮点型数据的方法
	 */
	@Deprecated
	public static Object getParam(Context context, String key,
			Object defaultObject) {
		// The default's class picks the getter and is returned when the key is absent; a default
		// of any other type returns null without reading.
		String type = defaultObject.getClass().getSimpleName();
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				FILE_NAME, Context.MODE_PRIVATE);

		if ("String".equals(type)) {
			return sharedPreferences.getString(key, (String) defaultObject);
		} else if ("Integer".equals(type)) {
			return sharedPreferences.getInt(key, (Integer) defaultObject);
		} else if ("Boolean".equals(type)) {
			return sharedPreferences.getBoolean(key, (Boolean) defaultObject);
		} else if ("Float".equals(type)) {
			return sharedPreferences.getFloat(key, (Float) defaultObject);
		} else if ("Long".equals(type)) {
			return sharedPreferences.getLong(key, (Long) defaultObject);
		}
		return null;
	}

	/**
	 * 清空所有键值信息
	 */
	public static void destroyParam(Context context){
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				FILE_NAME, Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// clear removes every key in this one file only.
		editor.clear();
		editor.commit();
	}

}
