/*
 * Static helpers that read and write booleans, strings, ints and longs in the private "share_bcb"
 * preferences file. The SharedPreferences object is fetched lazily from the first context passed
 * to any getter or setter. It is then cached in a static field, so later calls share it whatever
 * context they pass. Each put commits on the calling thread before it returns.
 */
package com.eldara.master.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 操作SharedPreferences工具类
 */
public class PreferenceUtils {
    /**
     * Null until the first get or put; clear neither uses nor resets it.
     */
    private static SharedPreferences preferences;
    public static void putBoolean(Context context, String key, boolean value) {
        if(preferences == null){
            preferences = context.getSharedPreferences("share_bcb", Context.MODE_PRIVATE);
        }
        // commit writes the change before returning, and its success flag is ignored here.
        preferences.edit().putBoolean(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        if(preferences == null){
            preferences = context.getSharedPreferences("share_bcb", Context.MODE_PRIVATE);
        }
        // The default is returned when the key is absent.
        return preferences.getBoolean(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        if(preferences == null){
            preferences = context.getSharedPreferences("share_bcb", Context.MODE_PRIVATE);
        }
        preferences.edit().putString(key, value).commit();
    }

    public static String getString(Context context, String key, String defaultValue) {
        if(preferences == null){
            preferences = context.getSharedPreferences("share_bcb", Context.MODE_PRIVATE);
        }
        return preferences.getString(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        if(preferences == null){
            preferences = context.getSharedPreferences("share_bcb", Context.MODE_PRIVATE);
        }
        preferences.edit().putInt(key, value).commit();
    }

    /**
     * The typed getters expect the stored value to have their type; reading with getInt a key
     * written by putString throws ClassCastException.
     */
    public static int getInt(Context context, String key, int defaultValue) {
        if(preferences == null){
            preferences = context.getSharedPreferences("share_bcb", Context.MODE_PRIVATE);
        }
        return preferences.getInt(key, defaultValue);
    }

    public static void putLong(Context context, String key, long value) {
        if(preferences == null){
            preferences = context.getSharedPreferences("share_bcb", Context.MODE_PRIVATE);
        }
        preferences.edit().putLong(key, value).commit();
    }

    public static long getLong(Context context, String key, long defaultValue) {
        if(preferences == null){
            preferences = context.getSharedPreferences("share_bcb", Context.MODE_PRIVATE);
        }
        return preferences.getLong(key, defaultValue);
    }

    /**
     * Removes every key in the same file. It fetches the preferences from the given context each
     * time instead of using the cached field.
     */
    public static void clear(Context context){
        SharedPreferences sp = context.getSharedPreferences("share_bcb",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.commit();
    }
}
