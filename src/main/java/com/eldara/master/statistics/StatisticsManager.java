package com.eldara.master.statistics;

import com.eldara.master.MasterApplication;
import com.umeng.analytics.MobclickAgent;

/**
 * Logs the app's analytics events through the analytics agent, with the application as context.
 */
public class StatisticsManager {
	private static final StatisticsManager INSTANCE = new StatisticsManager();

	public static StatisticsManager getInstance() {
		return INSTANCE;
	}

	public void logEvent(String event) {
		MobclickAgent.onEvent(MasterApplication.getInstance(), event);
	}
}
