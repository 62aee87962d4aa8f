package com.eldara.carmaster.im;

import com.eldara.carmaster.im.parse.ImExtral;

/**
 * A plain IM text message: its text and its parsed extra.
 */
public class ImMessage {
	private String content;
	private ImExtral extral;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public ImExtral getExtral() {
		return extral;
	}

	public void setExtral(ImExtral extral) {
		this.extral = extral;
	}
}
