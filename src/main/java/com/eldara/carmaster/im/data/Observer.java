/*
 * Groups the kinds of IM events an observer can register for, each with a string tag, together
 * with the callback interfaces for message-list and conversation-list changes.
 */
package com.eldara.carmaster.im.data;

import java.util.List;

/**
 * 观察者类型
 */
public class Observer {
    public enum ObserveType {
        OBSERVE_MSG("message"),//IM聊天消息
        OBSERVE_CONVERSATION_LIST("conversations"),//获取会话列表
        OBSERVE_UNREAD_COUNT("unReadCount"),//获取未读数量
        OBSERVE_IM_OFFLINE("imOffline"),//离线
        OBSERVE_IM_STATUS("imStatus");//状态


        /**
         * The tag returned by getType; each constant has its own distinct string.
         */
        private String mType;

        ObserveType(String type) {
            mType = type;
        }

        public String getType() {
            return mType;
        }
    }

    /**
     * 消息变化观察者
     */
    public interface MessageObserver {
        /**
         * The type is passed back so that one observer registered for several kinds can tell which
         * change arrived.
         */
        void update(ObserveType type, List<CMMessage> messages);
    }

    /**
     * 会话变化观察者
     */
    public interface ConversationListObserver {
        void update(ObserveType type, List<CMConversation> conversations);
    }
}
