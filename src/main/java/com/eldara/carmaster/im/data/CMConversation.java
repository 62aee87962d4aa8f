/*
 * A LitePal model: as a DataSupport subclass its fields map to columns of one table, and instances
 * are read and written through LitePal rather than by hand. Every field except id has a plain
 * getter and setter with no checks, so any value, null strings included, is stored as given.
 * Numeric fields read 0 until set.
 */
package com.eldara.carmaster.im.data;

import org.litepal.crud.DataSupport;

/**
 * One conversation row of the local user uid: a question and its last message.
 */
public class CMConversation extends DataSupport {
	/**
	 * Primary key that LitePal assigns when the row is saved; there is no setter, so it stays 0 on
	 * an instance that was never saved or loaded.
	 */
	private long id;
	private String uid;
	private String question_id;
	private String question_uid;
	private int question_uid_type;
	private String question_content;
	private int type;
	/**
	 * Plain counter with no bounds check; nothing in this class keeps it in step with the messages
	 * of the conversation.
	 */
	private int unread_count;
	private long message;
	private CmConversationUser last_user;
	private long created_at;
	private long updated_at;
	private long deleted_at;

	public long getId() {
		return id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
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

	public String getQuestion_content() {
		return question_content;
	}

	public void setQuestion_content(String question_content) {
		this.question_content = question_content;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getUnread_count() {
		return unread_count;
	}

	public void setUnread_count(int unread_count) {
		this.unread_count = unread_count;
	}

	public long getMessage() {
		return message;
	}

	public void setMessage(long message) {
		this.message = message;
	}

	public CmConversationUser getLast_user() {
		return last_user;
	}

	public void setLast_user(CmConversationUser last_user) {
		this.last_user = last_user;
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

}
