package com.eldara.carmaster.im.data;

/**
 * Told of a change of the data it was registered for (Observer.ObserveType): the message list
 * (List<CMMessage>), the conversation list (List<CMConversation>), the unread count (Integer) or
 * the connection state (ImStatus).
 */
public interface AgencyObserver {
	void update(Object data);
}
