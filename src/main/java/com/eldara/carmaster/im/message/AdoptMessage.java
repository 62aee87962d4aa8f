/*
 * Message whose type is fixed to TYPE_ADOPT (value 6) on construction.
 */
package com.eldara.carmaster.im.message;

/**
 * 采纳消息类型
 */
public class AdoptMessage extends BaseMessage {

	public AdoptMessage() {
		mType = IMessageType.TYPE_ADOPT;
	}

}
