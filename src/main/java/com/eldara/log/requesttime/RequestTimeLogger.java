/*
 * Stores a time under a caller's key in the private "request_log_time" preferences, keeping the
 * SharedPreferences from the first context seen.
 */
package com.eldara.log.requesttime;

import android.content.Context;
import android.content.SharedPreferences;

public class RequestTimeLogger {
    private static SharedPreferences instance;

    public static void save(Context context, String tag, long time) {
        if (instance == null) {
            instance = context.getSharedPreferences("request_log_time", Context.MODE_PRIVATE);
        }
        // commit writes synchronously on the calling thread; its result is ignored.
        instance.edit().putLong(tag, time).commit();
    }
}
