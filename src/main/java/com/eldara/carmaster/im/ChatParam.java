/*
 * Holds the question, asker, answerer and target fields a chat needs before it opens; reset clears
 * the question fields and isLegal checks them against the local user's uid.
 */
package com.eldara.carmaster.im;

import android.text.TextUtils;

import com.eldara.log.BcbLogger;

/**
 * 进入聊天的时候须填写的数据
 */
public class ChatParam {
	public String pushContent;
	public String qid, qContent;
	public String qUserId, qUserAvatar, qUserName;
	
	public String qAnswerUid, qAnswerId;
	public String targetUid;//the uid of target

	
	
	/**
	 * Clears only the question ids, content and answerer fields; pushContent, the asker's avatar
	 * and name, and targetUid keep their values.
	 */
	public void reset() {
		qid = null;
        qContent = null;
        qUserId = null;
        qAnswerUid = null;
        qAnswerId = null;
	}

	/**
	 * 问题相关参数均不能为空；本地用户不是会话成员时 qAnswerId 也不能为空
	 */
	public boolean isLegal(String ownner) {
		boolean legal = true;
		if(TextUtils.isEmpty(qid) || TextUtils.isEmpty(qUserId) || TextUtils.isEmpty(qAnswerUid) 
				|| TextUtils.isEmpty(qContent)) {
			legal = false;
			BcbLogger.debug("commom param must not be null");
		}else if(!TextUtils.isEmpty(qAnswerUid)) {
			// All four question fields are set by this point, so the only extra rule is that a
			// user who is neither asker nor answerer must supply qAnswerId.
			if(!isMember(ownner) && TextUtils.isEmpty(qAnswerId)) {
				legal = false;
				BcbLogger.debug("qAnswerId must not be null if local user is not the member of conversation");
			}
		}
		return legal;
	}
	
	public boolean isMember(String ownner) {
		return TextUtils.equals(ownner, qUserId) || TextUtils.equals(ownner, qAnswerUid);
	}
	
}
