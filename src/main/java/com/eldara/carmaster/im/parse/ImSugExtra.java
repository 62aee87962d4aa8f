/*
 * Extra data for a message with sender avatar, uid and name, question id, answer id, a url and an
 * int type. Setters store and getters return values unchanged, with no validation; unset strings
 * are null.
 */
package com.eldara.carmaster.im.parse;

/**
 * 扩展字段 可根据需求分为图片语音文字或者其他
 */
public class ImSugExtra {

	private String sender_avatar;
	private String sender_uid;
	private String sender_uname;
	private String question_id;
	private String url;
	private String answer_id;
	/**
	 * No range check is applied; a fresh instance has type 0.
	 */
	private int type;
	
	
	/**
	 * @return the type
	 */
	public int getType() {
		return type;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(int type) {
		this.type = type;
	}

	public String getSender_avatar() {
		return sender_avatar;
	}

	public void setSender_avatar(String sender_avatar) {
		this.sender_avatar = sender_avatar;
	}

	public String getSender_uid() {
		return sender_uid;
	}

	public void setSender_uid(String sender_uid) {
		this.sender_uid = sender_uid;
	}

	public String getSender_uname() {
		return sender_uname;
	}

	public void setSender_uname(String sender_uname) {
		this.sender_uname = sender_uname;
	}

	public String getQuestion_id() {
		return question_id;
	}

	public void setQuestion_id(String question_id) {
		this.question_id = question_id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getAnswer_id() {
		return answer_id;
	}

	public void setAnswer_id(String answer_id) {
		this.answer_id = answer_id;
	}

}
