/*
 * Declares the single entry point the chat screens use for the IM layer: login and logout, opening
 * and leaving a chat, sending and resending, conversation, unread and read-state queries,
 * expert-mode question lists, loading chat detail and observer registration. Results come back
 * through the nested callback and listener interfaces, not return values, for login, sending, chat
 * detail and expert changes. Unread, cancel and read operations come in pairs, one scoped by owner
 * alone and one narrowed by qid and targetUid.
 */
package com.eldara.carmaster.im;

import android.content.Context;

import com.eldara.carmaster.im.data.AgencyObserver;
import com.eldara.carmaster.im.data.CMConversation;
import com.eldara.carmaster.im.data.CMMessage;
import com.eldara.carmaster.im.data.CmChatDetailParam;
import com.eldara.carmaster.im.data.CmProficientMsg;
import com.eldara.carmaster.im.data.IMSettingMsg;
import com.eldara.carmaster.im.data.Observer;
import com.eldara.carmaster.im.message.AdoptMessage;
import com.eldara.carmaster.im.message.BaseMessage;
import com.loopj.http.bcb.CMHttpSender;

import java.util.List;

/**
 * 外观，又叫“门面模式”。 
 	外观模式为了解决类与类之间的依赖关系，将几个类之间的依赖关系通过一个外观类联系在一起。
 客户独立于该子系统，是要通过一个外观角色来访问的。外观模式不要求一个系统完
       整地隔绝与另一个系统，而是提出一个简单的接口来对外提供功能。
 		外观角色又称为门面角色，是外观模式的核心，它被客户角色调用，它熟悉子系统的功能，内部根
       据客户角色的需求预定了几种功能的组合。外观角色决定了哪些子系统的功能是有用的，哪些功能是
       没有用的。
 		比如：一个外观角色，当需要被其他客户角色调用时，它需要调用一个子系统的svA()方法，一个
       子系统对象s1，一个子系统角色s2。
 		public class Facede
	         {
		         private SubSystemOne s1;
		         private SubSystemTwo s2;
		        
	         public void MethodA()
	         {     ...
			   s1.svA();
			   ...
	         }
	
              public void MethodB()
	         {
			...
			s2.SubSystemTwo();
			...
	         }
	         }
 */
public interface ImAdapter {

	/**
	 * T is inferred at the call site, so the caller chooses the receiver type without a cast.
	 */
	public <T> T getStatusReceiver();
	
	
	public void login(Context context,final String ownner, LocalUser user, LoginCallback callback) throws Exception;
	public void logout();
	
	
	
	public <T> T getMsgReceiver();
	
	
	
	/**
	 * ChatParam.isLegal can check the chat data against the local uid before it is passed here.
	 */
	public void startToChat(ChatParam chatData, LocalUser user) throws Exception;
	public void finishToChat();
	
	
	

	/**
	 * Accepts any BaseMessage subtype; the outcome arrives on callback, carrying the message back,
	 * with a FailedType on failure.
	 */
	public <T extends BaseMessage> void sendMessage(T message, SendCallback callback);
	public void reSendMessage(String msgId) throws Exception;
	
	
	
	public List<CMConversation> getConversations(final String ownner);
	public void release();

	
	
	/**
	 * 当期自由问答
	 */
	public int getUnReadCount(final String ownner);
	/**
	 * 每一关于（）问题
	 */
	public int getUnReadCountByType(final String ownner, String qid, String targetUid);
	/**
	 * 当前自由问答
	 */
	public void cancelAll(final String ownner);
	/**
	 * 每一关于（）问题
	 */
	public void cancelByType(final String ownner, String qid, String targetUid);
	/**
	 * 当前自由问答
	 */
	public void readAll(final String ownner);
	/**
	 * 每一关于（）问题
	 */
	public void readByType(final String ownner, String qid, String targetUid);
	public void focusQuestion(final String ownner, String qid);
	
	
	/**
	 * 此为当期采纳界面用
	 */
	public void adopt(ChatParam data, AdoptMessage message) throws Exception;
	
	
	/**
	 * 当前自由问答
	 */
	public void deleteAll();
	/**
	 * 每一关于（）问题
	 */
	public void deleteAllChatMsg();

	
	public boolean isLogined();
	public void disConnect();
	
	
	public void setExpertMode(boolean value);
	public List<CmProficientMsg> getExpertQuesList(String ownner);
	
	
	
	/**
	 * Paired with reduceExpertListener; a listener is notified through add and reduce as the
	 * expert question list changes.
	 */
	public void addExpertListener(ExpertListener listener);
	public void reduceExpertListener(ExpertListener listener);
	
	
	
	public void addExpertChatListener(ExpertChatListener listener);
	public void removeExpertChatListener(ExpertChatListener listener);
	
	public void setSendMessageListener(SendMessageListener listener);
	
	/**
	 * 返回对应qid的专家对象
	 */
	public CmProficientMsg getSpecExp(String ownner, String qid);
	public void discardExpertQues(String qid);
	
	public void setCompleteListener(CompleteListener listener);
	
	
	/**
	 * 获取会话详情，填充聊天
	 * @param chatParam
	 */
	public void getChatDetail(CmChatDetailParam chatParam,String mUid, CmChatDetailCallback callback);
	
	public void switchPolling(boolean switchOnly);
	
	/**
	 * Registration is keyed by ObserveType, so unRegisteObserver should be given the same type and
	 * observer.
	 */
	public void registeObserver(Observer.ObserveType type, final AgencyObserver observer);
	public void unRegisteObserver(Observer.ObserveType type, final AgencyObserver observer);
	
	/**
	 * Passed to login and send failure callbacks to tell the two failure kinds apart.
	 */
	public static enum FailedType {
		NOT_AVAIL_NET, NOT_AVAIL_AUTHEN
	}

	public static interface LoginCallback {

		public void onFailed(FailedType type, String message);

		public void onSuccess();

	}
	
	public static interface SendCallback {

		public void onFailed(FailedType type, String message, BaseMessage obj);

		/**
		 * posi is an int position handed back alongside the sent message.
		 */
		public void onSuccess(int posi, BaseMessage obj);

	}
	
	public static interface ExpertListener {
		/**
		 * 专家界面-->回调更新所在的列表
		 * @param list
		 */
		public void add(List<CmProficientMsg> list);

		/**
		 * 删除列表中元素的回调
		 * @param list
		 * @param qid 所移除的专家的问题id
		 */
		public void reduce(List<CmProficientMsg> list, String qid);
	}
	
	public static interface ExpertChatListener {
		/**
		 * 聊天中的专家--->取消此聊天
		 */
		public void finish(String qid);
	}
	
	/**
	 * ConvDetailCallback calls exactly one of onSuccess or onFailed for each response it
	 * completes.
	 */
	public static interface CmChatDetailCallback {
		public CMHttpSender getHttpSender();
		
		
		public void onSuccess(List<CMMessage> msgs, IMSettingMsg setting);
		
		public void onFailed();
	}
	
	public static interface CompleteListener {
		public void onComplete();
	}
	
	public static interface SendMessageListener {
		public void sendSuccess();
	}
}
