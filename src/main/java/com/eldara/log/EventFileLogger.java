/*
 * Formats app events as pipe-separated lines and either appends them to a capped file or sends
 * them to a server with the user's token. getInstance builds one shared instance, init stores the
 * user, version and token, and log builds the line and picks the file or the network path by its
 * isLog flag. Upload results arrive on UploadCallback, which can delete a file and record an
 * upload time through RequestTimeLogger.
 */
package com.eldara.log;

import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.eldara.log.requesttime.RequestTimeLogger;
import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.loopj.http.bcb.CMHttpSender;
import com.loopj.http.bcb.CMJsonCallback;
import com.loopj.http.bcb.CMRequestType;

import java.io.File;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

public class EventFileLogger {
    private static volatile EventFileLogger instance;
    private String appVersion;
    private Context context;
    private String eventName;
    private CMHttpSender httpSender;
    private final boolean enabled = true;
    private FileLogWriter fileLogger;
    private String filePath;
    private String token;
    private String userId;

    private EventFileLogger(Context context, String filePath, int size) {
        this.fileLogger = new FileLogWriter(filePath, size);
        this.filePath = filePath;
        this.context = context;
    }

    public static EventFileLogger getInstance(Context context) {
        // Double-checked locking on the volatile field; only the first caller's context is kept,
        // and later contexts are ignored.
        if (instance == null) {
            synchronized (EventFileLogger.class) {
                if (instance == null) {
                    String fName = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + File.separator + "question_message.txt";
                    // The file is question_message.txt under the Downloads folder of the app's
                    // external files directory, capped at 4 MB.
                    instance = new EventFileLogger(context, fName, 4);
                }
            }
        }
        return instance;
    }

    /**
     * Must run before log. While userId is empty, log drops every event.
     */
    public void init(String userId, String vession, String token) {
        // Calling init again replaces all three values and creates a new sender.
        this.userId = userId;
        this.token = token;
        this.appVersion = vession;
        this.httpSender = new CMHttpSender();
    }

    public void log(String eventName, HashMap<String, String> values, boolean isLog) {
        this.eventName = eventName;
        if (TextUtils.isEmpty(this.userId)) {
            Log.e("EventFilelogger", "EventFilelogger is not init");
            return;
        }
        StringBuffer sb = new StringBuffer();
        try {
            // Reading the device id can throw, for example a SecurityException without phone-state
            // permission; the catch below then logs it and drops the event.
            TelephonyManager telephonyManager = (TelephonyManager) this.context.getSystemService("phone");
            String device = telephonyManager.getDeviceId();
            if (TextUtils.isEmpty(device)) {
                device = "0";
            }
            // Example: at 1234567890 ms, device id "0", user "u1", version "1.0", event "open" and
            // values {k=v} give 0|u1|1.0|open|1234567|{"k":"v"}.
            sb.append(device).append("|").append(this.userId).append("|").append(this.appVersion).append("|").append(this.eventName).append("|").append(String.valueOf(System.currentTimeMillis() / 1000)).append("|");
            JSONObject jSONObject = new JSONObject();
            if (values != null) {
                // HashMap order is unspecified, so the key order in the JSON text can vary between
                // runs.
                for (String key : values.keySet()) {
                    jSONObject.put(key, values.get(key));
                }
            }
            sb.append(JSONObjectInstrumentation.toString(jSONObject));
            if (isLog) {
                this.fileLogger.writeLine(sb.toString());
            } else {
                upload(sb.toString());
            }
        } catch (Exception e) {
            Log.d("IMFilelogger", "log()", e);
        }
    }

    private void upload(String values) {
        if (this.httpSender == null) {
            this.httpSender = new CMHttpSender(this.context);
        }
        // Empty text is not sent; the line travels as the single parameter eventStr.
        if (!TextUtils.isEmpty(values)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("eventStr", values);
            try {
                this.httpSender.getWithTokenOnUI(this.context, CMRequestType.SEND_DATA, params, this.token, new UploadCallback());
            } catch (Exception e) {
                BcbLogger.debug("", e);
            }
        }
    }

    private class UploadCallback implements CMJsonCallback {
        private File file;

        public UploadCallback() {
        }

        @Override
        public void onSuccess(String rs, Object json, Header[] headers) {
            // Only a result tag other than "action_data", with file set and present on disk,
            // deletes the file and stores the current time under "upload_time".
            if (!"action_data".equals(rs) && this.file != null && this.file.exists()) {
                this.file.delete();
                RequestTimeLogger.save(EventFileLogger.this.context, "upload_time", System.currentTimeMillis());
            }
        }

        @Override
        public void onFail(String rs, int responseCode, String Json, Header[] headers) {
            Log.d(rs, Json);
        }
    }
}
