/*
 * Builds a text-only share for one ShareSDK platform from values set through the setters, then
 * sends it in share. init resets the platform to null and the title and text to empty strings, so
 * setPlatform has to be called after init and before share looks the platform up.
 */
package com.eldara.master.share;

import android.app.Activity;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

/**
 * A text share to one ShareSDK platform (Wechat.NAME, QQ.NAME). The sharing activity hears the
 * outcome when it implements PlatformActionListener.
 */
public class ShareContent {
	private String platform;
	private String title;
	private String text;

	public void init() {
		platform = null;
		title = "";
		text = "";
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void share(Activity activity) {
		Platform target = ShareSDK.getPlatform(platform);
		if (activity instanceof PlatformActionListener) {
			target.setPlatformActionListener((PlatformActionListener) activity);
		}
		Platform.ShareParams params = new Platform.ShareParams();
		params.setTitle(title);
		params.setText(text);
		// SHARE_TEXT sends only the title and text, with no image or link.
		params.setShareType(Platform.SHARE_TEXT);
		target.share(params);
	}
}
