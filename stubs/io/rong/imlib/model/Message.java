// Stand-in for RongCloud IMLib's Message: one delivered message and when it arrived.
package io.rong.imlib.model;

/**
 * Holds only type, content and received time; RongCloud's Message also carries target, sender and
 * ids.
 */
public class Message {
	private final Conversation.ConversationType conversationType;
	private final MessageContent content;
	private final long receivedTime;

	public Message(Conversation.ConversationType type, MessageContent content, long receivedTime) {
		this.conversationType = type;
		this.content = content;
		this.receivedTime = receivedTime;
	}

	public Conversation.ConversationType getConversationType() {
		return conversationType;
	}

	public MessageContent getContent() {
		return content;
	}

	public long getReceivedTime() {
		return receivedTime;
	}
}
