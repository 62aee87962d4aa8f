/*
 * Another LitePal model, one row per message, tied to a question by the question fields. Getters
 * and setters copy values as they are, with no checks. Ints and longs that were never set read 0,
 * which for net_state means failed and for the times means unset.
 */
package com.eldara.carmaster.im.data;

import org.litepal.crud.DataSupport;

/**
 * One chat message row. uid is the local user the row belongs to, targetUid the other side; net_state 0 failed, 1 sending, 2 sent; times in milliseconds.
 */
public class CMMessage extends DataSupport {
	/**
	 * Set by LitePal on save and read-only here, so it is 0 before the first save.
	 */
	private long id;
	private String uid;
	private String targetUid;
	private String question_id;
	private String question_uid;
	private int question_uid_type;
	private String answer_id;
	private String msg_id;
	private int type;
	private String content;
	/**
	 * Kept as a raw string, unlike ImMessage, which holds its extra as a parsed ImExtral.
	 */
	private String extral;
	private String img_url;
	private String audio_url;
	/**
	 * Defaults to 0, the failed value, so a new message reads as failed until setNet_state changes
	 * it.
	 */
	private int net_state;
	/**
	 * Separate from net_state; this class gives it no fixed set of values.
	 */
	private int status;
	private String error_msg;
	private long created_at;
	private long updated_at;
	private long deleted_at;
	/**
	 * Holds a whole CmConversationUser object rather than a plain id.
	 */
	private CmConversationUser sender;
	/**
	 * Marked transient, so Java serialization leaves it out and a deserialized copy reads false
	 * until setPlaying is called.
	 */
	private transient boolean playing;

	public long getId() {
		return id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getTargetUid() {
		return targetUid;
	}

	public void setTargetUid(String targetUid) {
		this.targetUid = targetUid;
	}

	public String getQuestion_id() {
		return question_id;
	}

	public void setQuestion_id(String question_id) {
		this.question_id = question_id;
	}

	public String getQuestion_uid() {
		return question_uid;
	}

	public void setQuestion_uid(String question_uid) {
		this.question_uid = question_uid;
	}

	public int getQuestion_uid_type() {
		return question_uid_type;
	}

	public void setQuestion_uid_type(int question_uid_type) {
		this.question_uid_type = question_uid_type;
	}

	public String getAnswer_id() {
		return answer_id;
	}

	public void setAnswer_id(String answer_id) {
		this.answer_id = answer_id;
	}

	public String getMsg_id() {
		return msg_id;
	}

	public void setMsg_id(String msg_id) {
		this.msg_id = msg_id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getExtral() {
		return extral;
	}

	public void setExtral(String extral) {
		this.extral = extral;
	}

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	public String getAudio_url() {
		return audio_url;
	}

	public void setAudio_url(String audio_url) {
		this.audio_url = audio_url;
	}

	public int getNet_state() {
		return net_state;
	}

	public void setNet_state(int net_state) {
		this.net_state = net_state;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getError_msg() {
		return error_msg;
	}

	public void setError_msg(String error_msg) {
		this.error_msg = error_msg;
	}

	public long getCreated_at() {
		return created_at;
	}

	public void setCreated_at(long created_at) {
		this.created_at = created_at;
	}

	public long getUpdated_at() {
		return updated_at;
	}

	public void setUpdated_at(long updated_at) {
		this.updated_at = updated_at;
	}

	public long getDeleted_at() {
		return deleted_at;
	}

	public void setDeleted_at(long deleted_at) {
		this.deleted_at = deleted_at;
	}

	public CmConversationUser getSender() {
		return sender;
	}

	public void setSender(CmConversationUser sender) {
		this.sender = sender;
	}

	public boolean isPlaying() {
		return playing;
	}

	public void setPlaying(boolean playing) {
		this.playing = playing;
	}

}
