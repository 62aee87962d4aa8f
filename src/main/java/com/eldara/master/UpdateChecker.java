package com.eldara.master;

import android.content.Context;

import com.eldara.log.BcbLogger;

/**
 * Checks once per process whether a newer version of the app is offered. No update source is
 * configured for this build, so the check only logs the installed version.
 */
public class UpdateChecker {
	private Context context;

	public UpdateChecker(Context context) {
		this.context = context;
	}

	public void check() {
		BcbLogger.info("version " + MasterApplication.getVersionCode() + " of " + context.getPackageName());
	}
}
