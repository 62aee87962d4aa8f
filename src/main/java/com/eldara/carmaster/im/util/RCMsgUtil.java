/*
 * Converts chat messages between the IM library's TextMessage, the app's ImMessage and the
 * database-row CMMessage, and turns a polling response into grouped CMMessage lists. The message
 * extra carries an ImExtral as JSON: parse and format move it in and out unchanged, while rcToCm
 * decodes it to fill sender, question, status and type fields of a row. formatPoll walks each
 * question's answers and asks ImDataServer.existMessage whether the conversation is already
 * stored, adding a virtual question message and the answer message when it is not, then adds
 * appends through pollToDbMsg. Each built row looks its sender up through
 * CmConversationUser.getUser. getInterval reads the polling period from response headers.
 */
package com.eldara.carmaster.im.util;

import android.text.TextUtils;
import android.util.SparseArray;

import com.common.json.JsonUtils;
import com.eldara.carmaster.im.ImMessage;
import com.eldara.carmaster.im.data.BcBTextMessage;
import com.eldara.carmaster.im.data.CMMessage;
import com.eldara.carmaster.im.data.CmConversationUser;
import com.eldara.carmaster.im.data.ImDataServer;
import com.eldara.carmaster.im.parse.ImExtral;
import com.eldara.log.BcbLogger;
import com.loopj.http.entity.PollingData;
import com.loopj.http.entity.PollingData.Answer;
import com.loopj.http.entity.PollingData.Append;
import com.loopj.http.entity.PollingData.Question;
import com.loopj.http.entity.PollingData.User;

import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class RCMsgUtil {
	
	/**
	 * Log tag for every debug call in this class.
	 */
	private final static String TAG = "RCMessageSwapper";

	
	/**
	 * 融云消息转换为标准im分装对象
	 */
	public static ImMessage parse(TextMessage tMsg) {
		
		ImMessage imMsg = new ImMessage();
		imMsg.setContent(tMsg.getContent());

		String extraStr = tMsg.getExtra();
		
		// The content is already copied, so if the extra fails to decode, the logged exception is
		// swallowed and the ImMessage comes back with its text but no ImExtral.
		try {
			
			ImExtral extral = JsonUtils.fromJson(extraStr, ImExtral.class);
			imMsg.setExtral(extral);
			
		} catch (Exception e) {
			BcbLogger.debug(TAG, e);
		}
		
		return imMsg;
	}
	
	/**
	 * 转换为融云消息
	 */
	public static TextMessage format(ImMessage msg) {
		
		TextMessage tMsg = new TextMessage(msg.getContent());
		try {
			// A serialization failure is logged and swallowed; the TextMessage is still returned,
			// carrying only its content.
			String extra = JsonUtils.toJson(msg.getExtral());
			tMsg.setExtra(extra);
		} catch (Exception e) {
			BcbLogger.debug(TAG, e);
		}	
		
		return tMsg;
	}
	
	
    /**
     * 将融云的消息转换为和数据库对应的消息格式
     * @param ownner 数据库消息的所属者
     * @param uid 消息状态是根据该字段判断
     */
	public static CMMessage rcToCm(final TextMessage tMsg, final String ownner,
			final String uid, final String answerId, final long sendTime) {

		CMMessage cmMessage = null;
    	
    	if (null == tMsg) {
    		return null;
    	}
    	
		ImExtral extral = null;

		// Unlike parse, a decode exception drops the whole message and returns null, because every
		// field set below reads from extral.
		try {
			extral = JsonUtils.fromJson(tMsg.getExtra(), ImExtral.class);
		} catch (Exception e) {
			BcbLogger.debug(TAG, e);
			return null;
		}
		
		// The sender is built from the extra and resolved through CmConversationUser.getUser; only
		// a non-null result reporting isSaved lets the conversion go on, so this method builds no
		// row whose sender is missing from the user table.
		CmConversationUser sUser = new CmConversationUser();
		sUser.setAvatar(extral.getSender_avatar());
		sUser.setName(extral.getSender_uname());
		sUser.setOwnner(ownner);
		sUser.setUid(extral.getSender_uid());
		sUser = CmConversationUser.getUser(sUser);
		if (sUser == null || sUser.isSaved() == false) {
			BcbLogger.error("can not find any record in CmConversationUser table");
			return null;
		}

		cmMessage = new CMMessage();

		cmMessage.setAnswer_id(answerId);

		if (extral.getType() == 3) {
			// 类型3时内容存放extra字符串
			String content = tMsg.getExtra();
			cmMessage.setContent(content);
		} else {
			cmMessage.setContent(tMsg.getContent());
		}

		cmMessage.setCreated_at(sendTime);
		cmMessage.setDeleted_at(0L);

		// TextUtils.isEmpty is true for both null and "", so either is stored as the string "0"; a
		// question_uid of "17" is stored as "17".
		if (TextUtils.isEmpty(extral.getQuestion_uid())) {
			cmMessage.setQuestion_uid("0");
		} else {
			cmMessage.setQuestion_uid(extral.getQuestion_uid());
		}
		cmMessage.setQuestion_uid_type(extral.getQuestion_uid_type());

		// The raw extra JSON is kept next to the decoded fields, so for type 3 both content and
		// extral hold the same string.
		cmMessage.setExtral(tMsg.getExtra());
		cmMessage.setMsg_id(extral.getMid());
		cmMessage.setNet_state(2);
		cmMessage.setQuestion_id(extral.getQuestion_id());
		cmMessage.setSender(sUser);

		// Status is 1 only when the caller's uid equals the sender uid from the extra: uid "42"
		// with sender_uid "42" gives 1, while uid null with sender_uid "42" gives 0.
		if (TextUtils.equals(uid, extral.getSender_uid())) {
			cmMessage.setStatus(1);
		} else {
			cmMessage.setStatus(0);
		}

		// targetUid records the sender and uid records the owner, so one row holds both sides of
		// the conversation.
		cmMessage.setTargetUid(extral.getSender_uid());
		cmMessage.setUid(ownner);
		cmMessage.setImg_url(extral.getUrl());
		cmMessage.setUpdated_at(sendTime);
		cmMessage.setType(extral.getType());
	
		return cmMessage;
	}
	
	/**
	 * 将融云的消息转换为和数据库对应的消息格式
	 * @param ownner 数据库消息的所属者
	 * @param uid 消息状态是根据该字段判断
	 */
	public static CMMessage rcToCm(final BcBTextMessage tMsg,
			final String ownner, final String uid, final String answerId, final long sendTime) {

		// Same field-by-field conversion as the TextMessage overload, reading a BcBTextMessage
		// instead; a change to one overload has to be repeated in the other to keep the rows
		// alike.
		CMMessage cmMessage = null;
    	
    	if (null == tMsg) {
    		return null;
    	}
    	
		ImExtral extral = null;

		try {
			extral = JsonUtils.fromJson(tMsg.getExtra(), ImExtral.class);
		} catch (Exception e) {
			BcbLogger.debug(TAG, e);
			return null;
		}
		
		CmConversationUser sUser = new CmConversationUser();
		sUser.setAvatar(extral.getSender_avatar());
		sUser.setName(extral.getSender_uname());
		sUser.setOwnner(ownner);
		sUser.setUid(extral.getSender_uid());
		sUser = CmConversationUser.getUser(sUser);
		if (sUser == null || sUser.isSaved() == false) {
			BcbLogger.error("can not find any record in CmConversationUser table");
			return null;
		}

		cmMessage = new CMMessage();

		cmMessage.setAnswer_id(answerId);

		if (extral.getType() == 3) {
			// 类型3时内容存放extra字符串
			String content = tMsg.getExtra();
			cmMessage.setContent(content);
		} else {
			cmMessage.setContent(tMsg.getContent());
		}

		cmMessage.setCreated_at(sendTime);
		cmMessage.setDeleted_at(0L);

		if (TextUtils.isEmpty(extral.getQuestion_uid())) {
			cmMessage.setQuestion_uid("0");
		} else {
			cmMessage.setQuestion_uid(extral.getQuestion_uid());
		}
		cmMessage.setQuestion_uid_type(extral.getQuestion_uid_type());

		cmMessage.setExtral(tMsg.getExtra());
		cmMessage.setMsg_id(extral.getMid());
		cmMessage.setNet_state(2);
		cmMessage.setQuestion_id(extral.getQuestion_id());
		cmMessage.setSender(sUser);

		if (TextUtils.equals(uid, extral.getSender_uid())) {
			cmMessage.setStatus(1);
		} else {
			cmMessage.setStatus(0);
		}

		cmMessage.setTargetUid(extral.getSender_uid());
		cmMessage.setUid(ownner);
		cmMessage.setImg_url(extral.getUrl());
		cmMessage.setUpdated_at(sendTime);
		cmMessage.setType(extral.getType());
	
		return cmMessage;
	}
	
	
    public static SparseArray<List<CMMessage>> formatPoll(final Object result,
    		final String ownner, final String uid, final String answerId) {

    	SparseArray<List<CMMessage>> sArray = null;
    	
    	// Returns null when result is null, is not a PollingData, or holds no questions; if every
    	// answer is skipped, the result is an empty array rather than null.
    	if (null == result) {
    		return null;
    	}
    	
    	if (!(result instanceof PollingData)) {
    		return null;
    	}

    	List<Question> qList = ((PollingData) result).getResult();
    	if (qList == null || qList.size() < 1) {
    		return null;
    	}

    	sArray = new SparseArray<List<CMMessage>>();
    	CMMessage temp;
    	CMMessage fMessage;
    	// msgNum grows only when a list is put, so keys run 0, 1, 2 in the order answers are
    	// handled, with no gaps for skipped answers.
    	int msgNum = 0;

    	// 将轮询结果按每个回答包装为消息列表
    	int qSize = qList.size();
    	for (int j = 0; j < qSize; j++) {

    		Question question = qList.get(j);
    		List<Answer> answers = question.getAnswers();
    		if (answers == null || answers.size() < 1) {
    			continue;
    		}

    		int size2 = answers.size();
    		for (int k = 0; k < size2; k++) {

    			List<CMMessage> msgList = new ArrayList<CMMessage>();
    			Answer answer = answers.get(k);
    			
    			String msgTargetUid = null;
    			int msgStatus = 0;
    			
    			// The target is the other party: with owner "A", a question uid of "A" and an
    			// answer uid of "B" give target "B", while a question uid of "C" gives target "C".
    			if (TextUtils.equals(ownner, question.getUid())) {
    				msgTargetUid = answer.getUid();
    	    	} else {
    	    		msgTargetUid = question.getUid();
    	    	}
    			
    			// Status 1 needs both the target to equal uid and the question id to equal
    			// answerId; a mismatch in either gives 0.
    			if (TextUtils.equals(uid, msgTargetUid) && TextUtils.equals(answerId, question.getId())) {
	        		msgStatus = 1;
	        	} else {
	        		msgStatus = 0;
	        	}
    			
    			// 首先判断这条消息是否存在，如果不存在创建虚拟消息
        		boolean res = ImDataServer.existMessage(question.getId(), msgTargetUid, ownner);
        		// When nothing is stored yet, the virtual message holding the question text goes
        		// in before the answer, so the list opens with the question; when a message
        		// exists, only appends are collected.
        		if (!res) {
        			fMessage = getVirtMsg(question, ownner, answer, msgTargetUid, msgStatus);
        			msgList.add(fMessage);

        			temp = getAnswerMsg(answer, question, ownner, msgTargetUid, msgStatus);
        			msgList.add(temp);
        		}

    			List<Append> appendlist = answer.getAppends();

    			if (appendlist != null && appendlist.size() >= 1) {
    				int size3 = appendlist.size();
    				for (int index = 0; index < size3; index++) {
    					Append data = appendlist.get(index);
    					// Appends that are null, have no uid, or were sent by the owner are
    					// skipped, so the owner's own appends are not returned here.
    					if (data == null || TextUtils.isEmpty(data.getUid())
    							|| TextUtils.equals(ownner, data.getUid())) {
    						continue;
    					}

    					temp = pollToDbMsg(data, question, answer.getId(), ownner, msgTargetUid, msgStatus);
    					msgList.add(temp);
    				}

    				// Any answer with a non-empty append list is stored, even when every append
    				// was skipped and the answer already existed, so a stored list can be empty.
    				sArray.put(msgNum++, msgList);

    			} else {
    				// An answer that already exists locally and has no appends adds no entry at
    				// all.
    				if (!res) { // 本地不存在且没有追加消息时也保存
    					sArray.put(msgNum++, msgList);
    				}
    			}
    		}
    	}

    	return sArray;
    }
    
    //封装虚拟消息对象
  	private static CMMessage getVirtMsg(
  			final Question question, final String ownner,
  			final Answer answer, final String uid, final int status) {
  		
  		// Content, sender and times come from the question and its user, while answer_id comes
  		// from the answer so that the question joins that answer's thread.
  		User user = question.getUser();
  		
  		ImExtral extral = new ImExtral();
  		extral.setQuestion_id(question.getId());
  		extral.setSender_avatar(user.getAvatar_file_small());
  		extral.setSender_uid(question.getUid());
  		extral.setSender_uname(user.getName());
  		extral.setSource("android");
  		extral.setType(1); // 虚拟消息定为文本类型
  		extral.setUrl(null);
  		
  		String strExt =JsonUtils.toJson(extral);
  		
  		CmConversationUser sUser = new CmConversationUser();
  		sUser.setAvatar(user.getAvatar_file_small());
  		sUser.setName(user.getName());
  		sUser.setOwnner(ownner);
  		sUser.setUid(question.getUid());
  		sUser = CmConversationUser.getUser(sUser); // 返回关联的用户

  		CMMessage cmMsg = new CMMessage();
  		cmMsg.setAnswer_id(answer.getId());
  		cmMsg.setContent(question.getContent()); // 虚拟消息存放的是问题的内容
  		// Times are multiplied by 1000 with a long literal, which keeps the product in long; a
  		// value of 1500000000 becomes 1500000000000.
  		cmMsg.setCreated_at(question.getCreated_at() * 1000L);
  		cmMsg.setDeleted_at(0L);
  		cmMsg.setExtral(strExt);
  		cmMsg.setNet_state(2);
  		cmMsg.setQuestion_id(question.getId());
  		cmMsg.setSender(sUser);
  		cmMsg.setStatus(status); //根据当前的用户uid来判断
  		cmMsg.setTargetUid(uid);
  		cmMsg.setType(1); // 虚拟消息定为文本类型
  		cmMsg.setUid(ownner);
  		cmMsg.setUpdated_at(question.getUpdated_at() * 1000L);

  		return cmMsg;
  	}
  	
  	// 封装收到的轮询回复数据
  	private static CMMessage getAnswerMsg(final Answer answer, final Question question,
  			final String ownner, final String uid, final int status) {

  		// Built like getVirtMsg, but content, sender and times come from the answer, and the type
  		// follows the answer's content_type instead of being fixed at 1.
  		ImExtral extral = new ImExtral();
  		extral.setQuestion_id(question.getId());
  		extral.setSender_avatar(answer.getUser().getAvatar_file_small());
  		extral.setSender_uid(answer.getUid());
  		extral.setSender_uname(answer.getUser().getName());
  		extral.setSource("android");
  		extral.setType(answer.getContent_type());
  		extral.setUrl(null);
  		
  		String strExt =JsonUtils.toJson(extral);
  		
  		CmConversationUser sUser = new CmConversationUser();
  		sUser.setAvatar(answer.getUser().getAvatar_file_small());
  		sUser.setName(answer.getUser().getName());
  		sUser.setOwnner(ownner);
  		sUser.setUid(answer.getUid());
  		sUser = CmConversationUser.getUser(sUser); // 返回关联的用户

  		CMMessage cmMsg = new CMMessage();
  		cmMsg.setAnswer_id(answer.getId());
  		cmMsg.setContent(answer.getContent());
  		cmMsg.setCreated_at(answer.getCreated_at() * 1000L);
  		cmMsg.setDeleted_at(0L);
  		cmMsg.setExtral(strExt);
  		cmMsg.setNet_state(2);
  		cmMsg.setQuestion_id(question.getId());
  		cmMsg.setSender(sUser);
  		cmMsg.setStatus(status); //根据当前的用户uid来判断
  		cmMsg.setTargetUid(uid);
  		cmMsg.setType(answer.getContent_type()); 
  		cmMsg.setUid(ownner);
  		cmMsg.setUpdated_at(answer.getUpdated_at() * 1000L);

  		return cmMsg;
  	}
  	
  	// 封装收到的轮询追加数据
  		private static CMMessage pollToDbMsg(final Append append, final Question question, final String answerId,
  				final String ownner, final String uid, final int status) {

  			// answer_id comes from the parent answer passed in by formatPoll.
  			User user = append.getUser();
  			
  			ImExtral extral = new ImExtral();
  			extral.setQuestion_id(question.getId());
  			extral.setSender_avatar(user.getAvatar_file_small());
  			extral.setSender_uid(append.getUid());
  			extral.setSender_uname(user.getName());
  			extral.setSource("android");
  			extral.setType(append.getContent_type());
  			// The append content is also written as the extra's url, so it is held both in the
  			// extra JSON and in the content column.
  			extral.setUrl(append.getContent());
  			
  			String strExt =JsonUtils.toJson(extral);
  			
  			CmConversationUser sUser = new CmConversationUser();
  			sUser.setAvatar(user.getAvatar_file_small());
  			sUser.setName(user.getName());
  			sUser.setOwnner(ownner);
  			sUser.setUid(append.getUid());
  			sUser = CmConversationUser.getUser(sUser); // 返回关联的用户

  			CMMessage cmMsg = new CMMessage();
  			cmMsg.setAnswer_id(answerId);
  			cmMsg.setContent(append.getContent());
  			cmMsg.setCreated_at(append.getCreated_at() * 1000L);
  			cmMsg.setDeleted_at(0L);
  			cmMsg.setExtral(strExt);
  			cmMsg.setNet_state(2);
  			cmMsg.setQuestion_id(question.getId());
  			cmMsg.setSender(sUser);
  			cmMsg.setStatus(status); //根据当前的用户uid来判断
  			cmMsg.setTargetUid(uid);
  			cmMsg.setType(append.getContent_type());
  			cmMsg.setUid(ownner);
  			cmMsg.setUpdated_at(append.getUpdated_at() * 1000L);

  			return cmMsg;
  		}
  	
  	/**
	 * 获得轮询的时间
	 */
  	public static int getInterval(final Header[] headers) {
  		
		// Stays 60 when headers is null, no X-Polling-Interval header exists, or its value fails
		// to parse; the name is matched ignoring case and only the first match is read, so "30"
		// gives 30 and "abc" leaves 60.
		int interval = 60;
		
		if (null == headers) {
			return interval;
		}

		for (Header header : headers) {
			if (header != null
					&& header.getName() != null
					&& "X-Polling-Interval"
							.equalsIgnoreCase(header.getName())) {
				try {
					interval = Integer.parseInt(header.getValue());
				} catch (Exception e) {
					BcbLogger.debug(TAG, e);
				}

				break;
			}
		}

		return interval;
	}
  	
}
