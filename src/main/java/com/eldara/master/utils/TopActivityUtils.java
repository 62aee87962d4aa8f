package com.eldara.master.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class TopActivityUtils {
	/**
	 * True when the activity on top of the running task is an instance of cls.
	 */
	public static boolean isTopActivity(Context context, Class<?> cls) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
			return false;
		}
		return cls.getName().equals(tasks.get(0).topActivity.getClassName());
	}
}
