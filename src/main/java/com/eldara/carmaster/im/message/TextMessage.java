/*
 * Carries one text string; the constructor tags it TYPE_TEXT, and the text has no setter.
 */
package com.eldara.carmaster.im.message;

public class TextMessage extends BaseMessage {
	private String text;

	public TextMessage(String text) {
		mType = IMessageType.TYPE_TEXT;
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
