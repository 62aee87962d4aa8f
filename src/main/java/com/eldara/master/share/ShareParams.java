package com.eldara.master.share;

/**
 * What the invite screen offers to share: its link and the invite code.
 */
public class ShareParams {
	private String inviteCode;
	private String url;

	public void setInviteCode(String inviteCode) {
		this.inviteCode = inviteCode;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
