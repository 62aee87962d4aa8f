/*
 * Describes a question as message extra data, with sender details, car name and id, question text,
 * image, position, an int question_second and an int type. It holds values only; each setter
 * stores its argument and the matching getter returns it, with no checks or conversion. String
 * fields stay null and int fields stay 0 until assigned.
 */
package com.eldara.carmaster.im.parse;

/**
 * 扩展字段 可根据需求分为图片语音文字或者其他
 */
public class ImProficialExtra {

	private String sender_avatar;
	private String sender_uid;
	private String sender_uname;
	private String question_id;
	private String car_name;
	private String car_id;
	/**
	 * Stored apart from question_content; setting one never changes the other.
	 */
	private String question_dec;
	private String question_content;
	private String sender_car;
	private String question_img;
	/**
	 * Int, 0 on a new instance, unlike the string fields, which start null.
	 */
	private int question_second;
	private String question_position;
	/**
	 * Starts at 0, the value ImExtral.ExtralMsgType names MSG_UNKNOW; setType accepts any int.
	 */
	private int type;
	
	/**
	 * @return the question_position
	 */
	public String getQuestion_position() {
		return question_position;
	}

	/**
	 * @param question_position the question_position to set
	 */
	public void setQuestion_position(String question_position) {
		this.question_position = question_position;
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

	

	public String getSender_car() {
		return sender_car;
	}

	public void setSender_car(String sender_car) {
		this.sender_car = sender_car;
	}

	public String getQuestion_id() {
		return question_id;
	}

	public void setQuestion_id(String question_id) {
		this.question_id = question_id;
	}

	public String getCar_name() {
		return car_name;
	}

	public void setCar_name(String car_name) {
		this.car_name = car_name;
	}

	public String getCar_id() {
		return car_id;
	}

	public void setCar_id(String car_id) {
		this.car_id = car_id;
	}

	public String getQuestion_dec() {
		return question_dec;
	}

	public void setQuestion_dec(String question_dec) {
		this.question_dec = question_dec;
	}

	public int getQuestion_second() {
		return question_second;
	}

	public void setQuestion_second(int question_second) {
		this.question_second = question_second;
	}

	public String getQuestion_img() {
		return question_img;
	}

	public void setQuestion_img(String question_img) {
		this.question_img = question_img;
	}

	public String getQuestion_content() {
		return question_content;
	}

	public void setQuestion_content(String question_content) {
		this.question_content = question_content;
	}

}
