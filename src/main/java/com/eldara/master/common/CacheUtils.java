/*
 * Stores and reads single String, Integer, Boolean, Float or Long values in one private
 * SharedPreferences file named share_bcb, which all three methods open. The getter or setter is
 * chosen from the runtime simple class name of the value or default passed in. Writes go through
 * commit, which saves to storage before returning.
 */
package com.eldara.master.common;

import android.content.Context;
import android.content.SharedPreferences;

public class CacheUtils {
	
	/**
	 * Put a String, Integer, Boolean, Float or Long value.
	 **/
	@Deprecated
	public static void putValue(Context ctx,String key,Object obj) {
		// A null obj throws here; a value of any other type, such as Double, matches no branch, so
		// nothing is stored though commit still runs.
		String objType = obj.getClass().getSimpleName();
		SharedPreferences sp = ctx.getSharedPreferences("share_bcb", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();

		if ("String".equals(objType)) {
			edit.putString(key, (String) obj);

		} else if ("Integer".equals(objType)) {
			edit.putInt(key, (Integer) obj);

		} else if ("Boolean".equals(objType)) {
			edit.putBoolean(key, (Boolean) obj);

		} else if ("Float".equals(objType)) {
			edit.putFloat(key, (Float) obj);

		} else if ("Long".equals(objType)) {
			edit.putLong(key, (Long) obj);
		}
		edit.commit();
		
	}

	/**
	 * Get a value of the default's type, or null for other types.
	 **/
	@Deprecated
	public static Object getValue(Context ctx, String key, Object obj) {
		// The default decides which getter runs, so it must match the stored type; an Integer
		// default for a key saved as a String makes SharedPreferences throw ClassCastException.
		String objType=obj.getClass().getSimpleName();
		SharedPreferences sp = ctx.getSharedPreferences("share_bcb", Context.MODE_PRIVATE);
		if("String".equals(objType)){
			return sp.getString(key,(String)obj);
			
		}else if("Integer".equals(objType)){
			return sp.getInt(key, (Integer)obj);
			
		}else if("Boolean".equals(objType)){
			return sp.getBoolean(key, (Boolean)obj);
			
		}else if("Float".equals(objType)){
			return sp.getFloat(key, (Float)obj);
			
		}else if("Long".equals(objType)){
			return sp.getLong(key, (Long)obj);
		}
		// Defaults of any other type give null without reading a value.
		return null;
		
	}
	
	/**
	 * Clear all stored values.
	 **/
	public static void clearAll(Context ctx){
		SharedPreferences sp = ctx.getSharedPreferences("share_bcb", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		// Removes every key in share_bcb, including all values written by putValue.
		edit.clear().commit();
		
	}

}
