/*
 * Carries one countdown text; the constructor tags it TYPE_CUTDOWN, and the text has no setter.
 */
package com.eldara.carmaster.im.message;

/**
 * 倒计时提示
 */
public class CutdownMessage extends BaseMessage {
	private String text;

	public CutdownMessage(String text) {
		mType = IMessageType.TYPE_CUTDOWN;
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
