/*
 * Handles the server's reply to a question lookup made for one stored CMMessage and rewrites that
 * message locally. When the reply holds a Question with non-empty text and a user, onSuccess
 * resolves the author's saved conversation user, then updates the stored message with that user's
 * id, the question text and an earlier timestamp. If that update hits a row and the question has
 * attachments, createImgMsg builds a second, image message from the first attachment and it is
 * saved. Failures and missing data only log or return, leaving the stored message as it was.
 */
package com.eldara.carmaster.im.data;

import android.content.ContentValues;
import android.text.TextUtils;

import com.common.json.JsonUtils;
import com.eldara.carmaster.im.LocalUser;
import com.eldara.carmaster.im.message.BaseMessage;
import com.eldara.carmaster.im.parse.ImExtral;
import com.eldara.log.BcbLogger;
import com.loopj.http.bcb.CMJsonCallback;
import com.loopj.http.entity.Question;

import java.util.List;

import org.apache.http.Header;
import org.litepal.crud.DataSupport;

/**
 * 查询回调
 */
public class QuestionCallback implements CMJsonCallback {

	/**
	 * Message to rewrite; its id selects the row to update, and its uid, targetUid and created_at
	 * seed the new values; when null, onSuccess does nothing.
	 */
	private CMMessage msg;

	public QuestionCallback(CMMessage msg) {
		this.msg = msg;
	}

	@Override
	public void onSuccess(String url, Object object, Header[] headers) {
		// instanceof is false for null, so a null reply object also returns here.
		if (msg == null || !(object instanceof Question)) {
			return;
		}

		Question imQuestion = null;
		try {
			imQuestion = (Question) object;
		} catch (Exception e) {
			BcbLogger.warn("ImDataServer", e);
		}

		if (imQuestion == null) {
			return;
		}

		Question.QuestionDetail result = imQuestion.getResult();
		if (result == null)
			return;

		String content = result.getQuestion_content();
		if (TextUtils.isEmpty(content)) {
			return;
		}

		// 2. 获取发送用户数据
		Question.User user = result.getUser();
		if (user == null) {
			return;
		}
		
		// Key for the conversation-user lookup: the question author's uid, owned by the message's
		// uid; name and avatar are only set when the reply gives non-empty values.
		CmConversationUser tempUser = new CmConversationUser();
		tempUser.setUid(result.getUid());
		tempUser.setOwnner(msg.getUid());
		if(!TextUtils.isEmpty(user.getUser_name())){
			tempUser.setName(user.getUser_name());
		}
		if(!TextUtils.isEmpty(user.getAvatar_file())){
			tempUser.setAvatar(user.getAvatar_file());
		}
		tempUser = CmConversationUser.getUser(tempUser);
		// The id of the returned user becomes the message's foreign key, so it is used only when
		// non-null and already saved.
		if (tempUser != null && tempUser.isSaved()) {

			// 获取正常用户数据
			// 3. 更新message 表
			ContentValues value = new ContentValues();
			value.put("cmconversationUser_id", tempUser.getId());
			value.put("content", content);
			// 问题内容比原消息早 100
			value.put("created_at", msg.getCreated_at() - 100); 
			int num = DataSupport.update(CMMessage.class, value, msg.getId());
			// update returns the row count; below 1 means no row with msg.getId() changed, and the
			// image step is skipped.
			if (num < 1) {
				BcbLogger.debug("update user failed");
			} else {
				BcbLogger.debug("update user success");
				// 4. 创建一张图片
				List<String> attachs = result.getAttachs();
				if (attachs != null && attachs.size() >= 1) {
					LocalUser luser = new LocalUser();
					luser.avatar = user.getAvatar_file();
					luser.name = user.getUser_name();
					luser.uid = result.getUid();
					// The image reuses the original message's target and owner uids so it lands in
					// the same conversation, timed at created_at minus 50, between the question
					// text and the original.
					CMMessage imageMsg = createImgMsg(result, luser,
							msg.getTargetUid(), msg.getUid(),
							msg.getCreated_at() - 50);
					// createImgMsg returns null when there is no attachment or no saved
					// conversation user; nothing is saved then.
					if (imageMsg != null) {
						imageMsg.save();
					}
				} else {
					BcbLogger.debug("update -->no image description");
				}
			}

		}

	}

	@Override
	public void onFail(String url, int errorCode, String msg, Header[] headers) {
		BcbLogger.debug("QuestionCallback-->onFail()");
	}

	/**
	 * Builds an unsaved image message from the first attachment URL, with author fields serialized
	 * through an ImExtral into extral and the URL also set as img_url. It looks up the
	 * conversation user again with the author's uid and the given owner uid, and returns null if
	 * there is no attachment or that user is not saved.
	 */
	private CMMessage createImgMsg(Question.QuestionDetail result, LocalUser user,
			String targetUid, String uid, long create_at) {
		if (result != null && result.getAttachs() != null
				&& result.getAttachs().size() >= 1) {
			String imgUrl = result.getAttachs().get(0);
			// 1. 创建extra对象
			ImExtral extra = new ImExtral();
			extra.setQuestion_id(result.getQuestion_id());
			extra.setSender_avatar(user.avatar);
			extra.setSender_uid(user.uid);
			extra.setSender_uname(user.name);
			extra.setType(BaseMessage.IMessageType.TYPE_IMAGE.getValue());
			extra.setUrl(imgUrl);
			String extral = JsonUtils.toJson(extra);
			// 获取会话用户
			CmConversationUser tempUser = new CmConversationUser();
			tempUser.setAvatar(user.avatar);
			tempUser.setName(user.name);
			tempUser.setOwnner(uid);
			tempUser.setUid(user.uid);
			tempUser = CmConversationUser.getUser(tempUser);
			if (tempUser != null && tempUser.isSaved()) {
				// This local msg shadows the field; the returned message is a new object, and the
				// caller saves it.
				CMMessage msg = new CMMessage();
				msg.setAnswer_id(null);
				msg.setContent(result.getQuestion_content());
				msg.setCreated_at(create_at);
				msg.setDeleted_at(0L);
				msg.setExtral(extral);
				msg.setNet_state(2);
				msg.setQuestion_id(result.getQuestion_id());
				msg.setSender(tempUser);
				msg.setStatus(1);
				msg.setTargetUid(targetUid);
				msg.setType(BaseMessage.IMessageType.TYPE_IMAGE.getValue());
				msg.setUid(uid);
				// updated_at equals created_at, so the new message reads as never edited.
				msg.setUpdated_at(create_at);
				msg.setImg_url(imgUrl);
				return msg;
			}
		}

		return null;

	}

}
