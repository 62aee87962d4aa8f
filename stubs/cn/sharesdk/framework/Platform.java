// Stand-in for ShareSDK's Platform (a share target). No WeChat or QQ app is here to take a share:
// share() prints it, keeps it as the last share and reports it complete to the listener.
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {
	public static final int SHARE_TEXT = 1;
	public static final int ACTION_SHARE = 9;
	public static ShareParams lastShare;

	private PlatformActionListener listener;

	public static class ShareParams {
		private String title, text;
		private int shareType;

		public void setTitle(String title) {
			this.title = title;
		}

		public void setText(String text) {
			this.text = text;
		}

		public String getText() {
			return text;
		}

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}
	}

	public String getName() {
		return getClass().getSimpleName();
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(ShareParams params) {
		System.out.println("[share] " + getName() + ": " + params.title + " / " + params.text);
		lastShare = params;
		if (listener != null) listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
	}
}
