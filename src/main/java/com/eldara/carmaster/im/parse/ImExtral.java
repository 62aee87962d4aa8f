/*
 * Extra payload attached to an IM message, covering sender details, question and suggestion ids,
 * media url, thumbnail, file hash, duration and a type code. QuestionCallback fills the sender
 * fields, question id, type and url, then turns the object into JSON with JsonUtils.toJson and
 * stores that string in the message's extral field. The class has no logic: accessors only store
 * and return values, strings start null and ints start 0.
 */
package com.eldara.carmaster.im.parse;

/**
 * 扩展字段 可根据需求分为图片语音文字或者其他
 */
public class ImExtral {

	private String sender_avatar;
	private String sender_uid;
	private String sender_uname;
	private String question_id;
	/**
	 * For question images built by QuestionCallback, this is the first attachment URL.
	 */
	private String url;
	private String source ;
	private String mid;
	private String suggest_id;
	private String question_uid;
	private String thumbnail;
	private String file_md5;
	/**
	 * Int with no check; 0 until set.
	 */
	private int duration;
	/**
	 * QuestionCallback sets this to TYPE_IMAGE's value 2, which equals ExtralMsgType.MSG_IMG.
	 */
	private int type;
	private int question_uid_type;
	
	/**
	 * Int codes for type; 1 to 5 match the IMessageType values for text, image, voice, video and
	 * location, 6 matches TYPE_ADOPT, and 0, a fresh instance's type, is MSG_UNKNOW.
	 */
	public static class ExtralMsgType{
		public static final int MSG_UNKNOW = 0;
		public static final int MSG_TEXT = 1;
		public static final int MSG_IMG = 2;
		public static final int MSG_AUDIO =3;
		public static final int MSG_VIDEO = 4;
		public static final int MSG_LOCATION = 5;
		public static final int MSG_TAKE = 6;
	}
	/**
	 * @return the thumbnail
	 */
	public String getThumbnail() {
		return thumbnail;
	}

	/**
	 * @param thumbnail the thumbnail to set
	 */
	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	/**
	 * @return the file_md5
	 */
	public String getFile_md5() {
		return file_md5;
	}

	/**
	 * @param file_md5 the file_md5 to set
	 */
	public void setFile_md5(String file_md5) {
		this.file_md5 = file_md5;
	}

	/**
	 * @return the duration
	 */
	public int getDuration() {
		return duration;
	}

	/**
	 * @param duration the duration to set
	 */
	public void setDuration(int duration) {
		this.duration = duration;
	}

	/**
	 * @return the question_uid_type
	 */
	public int getQuestion_uid_type() {
		return question_uid_type;
	}

	/**
	 * @param question_uid_type the question_uid_type to set
	 */
	public void setQuestion_uid_type(int question_uid_type) {
		this.question_uid_type = question_uid_type;
	}

	public String getQuestion_uid() {
		return question_uid;
	}

	public void setQuestion_uid(String question_uid) {
		this.question_uid = question_uid;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getSuggest_id() {
		return suggest_id;
	}

	public void setSuggest_id(String suggest_id) {
		this.suggest_id = suggest_id;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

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

}
