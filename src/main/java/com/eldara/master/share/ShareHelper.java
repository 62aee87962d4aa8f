package com.eldara.master.share;

import android.app.Activity;

import cn.sharesdk.framework.PlatformActionListener;

/**
 * Holds a screen's share settings and the listener that hears each share's outcome. ShareSDK
 * reports the outcome to that listener itself, so nothing is left to deliver when the screen
 * resumes.
 */
public class ShareHelper {
	private final Activity activity;
	private PlatformActionListener listener;
	private ShareParams params;

	public ShareHelper(Activity activity) {
		this.activity = activity;
	}

	/** The activity hears the outcome when it implements PlatformActionListener. */
	public void setCallback(Activity callback) {
		listener = callback instanceof PlatformActionListener ? (PlatformActionListener) callback : null;
	}

	public void share(ShareParams params) {
		this.params = params;
	}

	public void resume() {
	}
}
