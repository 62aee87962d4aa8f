/*
 * Turns a conversation-detail HTTP response into a list of chat messages plus an IMSettingMsg and
 * hands both to a CmChatDetailCallback. onSuccess checks the response layer by layer and stops at
 * the first gap with onFailed. It then builds the head messages in order: the question text, its
 * appends, one image per attachment and, for an actor on an unanswered question, a tip hint.
 * Server answers, formatted by MessageExchanger, follow the head. A non-actor gets the built list
 * directly, while for an actor the list is written through ImDataServer and re-read before being
 * handed back.
 */
package com.eldara.carmaster.im;

import android.text.TextUtils;

import com.json.util.JsonUtils;
import com.eldara.carmaster.im.ImAdapter.CmChatDetailCallback;
import com.eldara.carmaster.im.data.CMMessage;
import com.eldara.carmaster.im.data.CmChatDetailParam;
import com.eldara.carmaster.im.data.CmConversationUser;
import com.eldara.carmaster.im.data.IMSettingMsg;
import com.eldara.carmaster.im.data.ImDataServer;
import com.eldara.carmaster.im.message.BaseMessage;
import com.eldara.carmaster.im.parse.ImExtral;
import com.eldara.carmaster.im.util.MessageExchanger;
import com.eldara.log.BcbLogger;
import com.loopj.http.bcb.CMJsonCallback;
import com.loopj.http.bcb.CMResponseCode;
import com.loopj.http.entity.ConversationDetail;
import com.loopj.http.entity.ConversationDetail.Answers;
import com.loopj.http.entity.ConversationDetail.AppendsBean;
import com.loopj.http.entity.ConversationDetail.Conversation;
import com.loopj.http.entity.ConversationDetail.Question;
import com.loopj.http.entity.ConversationDetail.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;

/**
 * 获取关于的详情答案，解析到本地的通用种类中
 * a、专家创建的消息
 * b、车主创建的消息
 */
public class ConvDetailCallback implements CMJsonCallback {

	/**
	 * Local user's uid; compared with the question's uid for isOwn and set as owner and uid on the
	 * image messages built here.
	 */
	private String mUid;
	private CmChatDetailParam chatParam;
	/**
	 * Each completed path through onSuccess ends in one onSuccess or onFailed call on it.
	 */
	private CmChatDetailCallback callback;
	private boolean isOwn;//local user asked the question or not
	/**
	 * Used only on the actor paths to clear, store and re-read messages; the constructor does not
	 * check it for null.
	 */
	private ImDataServer dataServer;

	/**
	 * A null chat parameter or callback is rejected here, so onSuccess can use both without
	 * checks.
	 */
	public ConvDetailCallback(CmChatDetailParam chatData, CmChatDetailCallback callback,ImDataServer server, String ownner) throws Exception {
		if(chatData == null) {
			throw new Exception("chatData must not be null");
		}
		if(callback == null) {
			throw new Exception("callback must not be null");
		}
		
		this.callback = callback;
		this.chatParam = chatData;
		this.dataServer = server;
		this.mUid = ownner;
	}
	
	@Override
	public void onSuccess(String tag, Object responserObject, Header[] headers) {
		ConversationDetail detail = null;
		
		// A response of another type throws on the cast, is logged, and then fails like a missing
		// one below.
		try {
			detail = (ConversationDetail) responserObject;
		}catch(Exception e) {
			BcbLogger.debug("ConversationDetailCallback-->onSuccess()", e);
		}
		
		if(detail == null) {
			callback.onFailed();
			return;
		}
		// A code other than PROCESS_SUCCESS is a failure even though the HTTP call itself
		// succeeded.
		if(CMResponseCode.PROCESS_SUCCESS.getCode() != detail.getCode()) {
			callback.onFailed();
			return;
		}
		Conversation result = detail.getResult();
		if(result == null) {
			callback.onFailed();
			return;
		}
		
		Question question = result.getQuestion();
		if(question == null) {
			callback.onFailed();
			return;
		}
		List<User> netUsers = result.getUsers();
		if(netUsers == null || netUsers.size() < 1) {
			BcbLogger.error("ConversationDetailCallback-->onSuccess() ", new Exception("exception:users from network is less than 2"));
			callback.onFailed();
			return;
		}
		
		// The asker is looked up by the question's uid among the server users; without it no
		// message can carry a sender.
		LocalUser qUser = LocalUser.selectQuesUser(question.getUid(), netUsers);
		if(qUser == null) {
			callback.onFailed();
			return;
		}
		
		int isAnswered = result.getIs_answered();
		int sendSummary = result.getIs_send_summary();
		
		IMSettingMsg setting = new IMSettingMsg();
		if(mUid.equals(question.getUid())) {
			isOwn = true;
		}else {
			isOwn = false;
		}
		
		setting.setOwn(isOwn);
		// Answer limits and the top bar apply only while is_answered is 0; any other value hides
		// the bar and leaves the limits unset.
		if(isAnswered == 0) {//问题未被采纳
			setting.setAnswer_limit(result.getAnswer_limit());
			setting.setWhy_answer_limit(result.getWhy_answer_limit());
			setting.setHasTopBar(true);
		}else {
			setting.setHasTopBar(false);
		}
		setting.setConsult_type(result.getConsult_type());
		setting.setIs_send_summary(sendSummary);
		setting.setIs_answered(isAnswered);
		setting.setQuestion_uid(question.getUid());
		setting.setQuestion_type(qUser.question_type);
		setting.setqUser(qUser);
		setting.setRate_of_time_left(result.getCount_down().getRate_of_time_left());
		setting.setCount_down_text(result.getCount_down().getText());
		setting.setIs_closed(question.is_closed());
		setting.setCan_use_video(question.getCan_use_video());
		setting.setCan_use_voice(question.getCan_use_voice());
		setting.setBest_answer(question.getBest_answer());
		setting.setMsg_video_desc(question.getMsg_video_desc());
		setting.setMsg_voice_desc(question.getMsg_voice_desc());
		setting.setIsActor(chatParam.isActor());
		setting.setIs_p2p_question(question.getHand_over().getIs_p2p_question());
		setting.setCan(question.getHand_over().getCan());
		
		setting.setCan_mechanic_comment(result.getCan_mechanic_comment());
		setting.setHas_mechanic_comment(question.getHas_mechanic_comment());

		List<CMMessage> headContent = new ArrayList<CMMessage>();
		
		//answer_id traget_owner 创建一个消息
		CMMessage mesQContent = ImDataServer.createMessage(question.getQuestion_content(), qUser, question.getQuestion_id(), chatParam.uid, null, chatParam.getTargetUid(), question.getCreated_at() * 1000L);
		headContent.add(mesQContent);
		
		List<AppendsBean> appendSource = question.getAppends();
		List<CMMessage> appendMessages = new ArrayList<CMMessage>();
		if(appendSource != null && appendSource.size() > 0){
			for(AppendsBean item : appendSource) {
				CMMessage append = ImDataServer.createAppendMessage(item, qUser, chatParam.uid, null, chatParam.getTargetUid(), question.getCreated_at() * 1000L + 1L);
				// Appends that createAppendMessage returns as null are skipped.
				if(append != null) {
					appendMessages.add(append);
				}
			}
		}
		headContent.addAll(appendMessages);
		

		String[] attachs = question.getAttachs();
		if(attachs != null) {
			// Each attachment index yields at most one image; an index createImgMsg rejects is
			// dropped and the loop continues.
			for(int i =0; i < attachs.length;i++){
				CMMessage imgMsg = createImgMsg(question, qUser, chatParam.getTargetUid(),i);
				if(imgMsg != null) {
					headContent.add(imgMsg);
				}
			}
		}
		
        String tip = result.getTip();
        // The hint is added only for an actor, only while unanswered and only with a non-empty
        // tip.
        if(chatParam.isActor() && !TextUtils.isEmpty(tip) && isAnswered == 0) {
        	CMMessage smallHintMsg = ImDataServer.createSmallhintMessage(tip, mUid, question.getQuestion_id(), chatParam.getTargetUid(), question.getCreated_at() * 1000L);
        	if(smallHintMsg != null) {
        		headContent.add(smallHintMsg);
        	}
        }
        
        
		List<Answers> answers = result.getAnswers();
        if(answers == null || answers.size() < 1) {
        	if(!chatParam.isActor()) {//车主
        		callback.onSuccess(headContent, setting);
        	}else {//车大师
        		//先同步到本地数据库,后读取最新的数据
        		dataServer.deleteAllChatMsg();
        		dataServer.insertAllMessage(headContent, mUid, question.getQuestion_id(), question.getQuestion_content(), qUser);
        		List<CMMessage> dbMsg = ImDataServer.getMessageContent(mUid, chatParam.qid, chatParam.getTargetUid());
        		callback.onSuccess(dbMsg, setting);
        	}
        	return;
        }
        
        // Formatted answers come after the head messages, so the question always leads the list.
        List<CMMessage> formatedAnswers = MessageExchanger.format(answers, netUsers, question.getQuestion_id(), mUid, chatParam.isActor());
        List<CMMessage> totalSource = new ArrayList<CMMessage>();
        totalSource.addAll(headContent);
        totalSource.addAll(formatedAnswers);
        
        if(!chatParam.isActor()) {//车主
        	callback.onSuccess(totalSource, setting);
        }else {
    		//先同步到数据库
            dataServer.clearConvMsg(chatParam.uid, chatParam.qid, chatParam.getTargetUid());
    		dataServer.deleteAllChatMsg();
    		dataServer.insertAllMessage(totalSource, mUid, question.getQuestion_id(), question.getQuestion_content(), qUser);
    		List<CMMessage> dbMsg = ImDataServer.getMessageContent(mUid, chatParam.qid, chatParam.getTargetUid());
        	callback.onSuccess(dbMsg, setting);
        }
	}

	@Override
	public void onFail(String tag, int errorCode, String s, Header[] headers) {
		
		BcbLogger.debug("tag="+tag+", code=,"+errorCode+", message="+s);
		callback.onFailed();
	}

	/**
	 * Builds the image message for attachment i, sent by the asker. It returns null when
	 * attachments are missing or the asker has no saved CmConversationUser record, and the caller
	 * then drops it. The URL goes into both the JSON extral and img_url, and the content repeats
	 * the question text.
	 */
	private CMMessage createImgMsg(Question question, LocalUser user, String target_owner, int i) {

		CMMessage msgAnswer = null;
		if(question == null) {
			return msgAnswer;
		}
		
		if(question.getAttachs() == null || question.getAttachs().length < 1) {
			return msgAnswer;
		}
		
		String imgurl = question.getAttachs()[i];
		Arrays.asList(question.getAttachs());
		
		ImExtral extral = new ImExtral();
		extral.setQuestion_id(question.getQuestion_id());
		extral.setSender_avatar(user.avatar);
		extral.setSender_uid(user.uid);
		extral.setSender_uname(user.name);
		extral.setType(BaseMessage.IMessageType.TYPE_IMAGE.getValue());
		extral.setUrl(imgurl);
		String jsonExt = JsonUtils.toJson(extral);
		
		CmConversationUser cmUser = new CmConversationUser();
		cmUser.setAvatar(user.avatar);
		cmUser.setName(user.name);
		cmUser.setOwnner(mUid);
		cmUser.setUid(user.uid);
		CmConversationUser temp = CmConversationUser.getUser(cmUser);
		if(temp == null || !temp.isSaved()) {
			return msgAnswer;
		}
		msgAnswer = new CMMessage();
		msgAnswer.setAnswer_id(null);
		msgAnswer.setContent(question.getQuestion_content());
		msgAnswer.setCreated_at(question.getCreated_at() * 1000L + 15L);
		msgAnswer.setDeleted_at(0L);
		msgAnswer.setExtral(jsonExt);
		msgAnswer.setNet_state(2);
		msgAnswer.setQuestion_id(question.getQuestion_id());
		msgAnswer.setSender(temp);
		msgAnswer.setStatus(1);
		msgAnswer.setTargetUid(target_owner);
		msgAnswer.setType(BaseMessage.IMessageType.TYPE_IMAGE.getValue());
		msgAnswer.setUid(mUid);
		msgAnswer.setUpdated_at(question.getCreated_at() * 1000L + 15L);
		msgAnswer.setImg_url(imgurl);
     
		return msgAnswer;
	}
	
}
