package com.eldara.carmaster.im.message;

/**
 * 报价单: content is its JSON (msg_icon and the other msg_ keys).
 */
public class InviteRepairMessage extends BaseMessage {
	private String content;

	public InviteRepairMessage(String content) {
		mType = IMessageType.TYPE_INVITE_REPAIR;
		this.content = content;
	}

	public String getContent() {
		return content;
	}
}
