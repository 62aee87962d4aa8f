/*
 * Keeps one process-wide instance that starts KeepLiveActivity from its stored context and later
 * finishes whichever activity was registered through setActivity. The activity is held weakly, so
 * finishActivity does nothing once it has been collected or if none was set.
 */
package com.eldara.master.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.eldara.master.ui.KeepLiveActivity;

import java.lang.ref.WeakReference;

public class KeepLiveManager {
    private Context context;

    private static KeepLiveManager instance;

    private WeakReference<Activity> activityRef;

    /**
     * Only the first caller's context is kept; contexts passed on later calls are ignored.
     */
    public static KeepLiveManager getInstance(Context context) {
        if (instance == null) {
            instance = new KeepLiveManager(context);
        }
        return instance;
    }

    public void setActivity(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    private KeepLiveManager(Context context) {
        this.context = context;
    }

    public void startKeepLive() {
        Intent intent = new Intent(context, KeepLiveActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("keeplive", true);
        context.startActivity(intent);
    }

    public void finishActivity() {
        if (activityRef != null && activityRef.get() != null) {
            activityRef.get().finish();
        }
    }
}
