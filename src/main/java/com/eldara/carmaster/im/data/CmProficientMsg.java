/*
 * LitePal model for one offered question, one row each: who it is for, the question_id, its status
 * and timing, the matter_ text fields and the sender. Every setter stores its value unchecked.
 */
package com.eldara.carmaster.im.data;

import org.litepal.crud.DataSupport;

/**
 * One expert question offered to the local user uid; status 0 while it waits for an answer.
 */
public class CmProficientMsg extends DataSupport {
	/**
	 * Assigned by LitePal on save; there is no setter, so it is 0 until the row is saved or
	 * loaded.
	 */
	private long id;
	private String uid;
	/**
	 * A String key, unlike the long id that LitePal assigns.
	 */
	private String question_id;
	private int type;
	/**
	 * The int default is 0, so a row whose status is never set counts as waiting for an answer.
	 */
	private int status;
	private int chat_mode;
	/**
	 * effect_time and recv_time are plain longs with no unit or ordering check here; both read 0
	 * until set.
	 */
	private long effect_time;
	private long recv_time;
	private String matter_car_id;
	private String matter_car_name;
	private String matter_desc;
	/**
	 * The name is used exactly as spelled in getMatter_postion and setMatter_postion; renaming it
	 * changes the column LitePal maps.
	 */
	private String matter_postion;
	private String matter_ques;
	private String matter_url;
	private String sender_car;
	/**
	 * Stored as a whole CmConversationUser object, as in CMMessage and CMConversation.
	 */
	private CmConversationUser sender;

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

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getChat_mode() {
		return chat_mode;
	}

	public void setChat_mode(int chat_mode) {
		this.chat_mode = chat_mode;
	}

	public long getEffect_time() {
		return effect_time;
	}

	public void setEffect_time(long effect_time) {
		this.effect_time = effect_time;
	}

	public long getRecv_time() {
		return recv_time;
	}

	public void setRecv_time(long recv_time) {
		this.recv_time = recv_time;
	}

	public String getMatter_car_id() {
		return matter_car_id;
	}

	public void setMatter_car_id(String matter_car_id) {
		this.matter_car_id = matter_car_id;
	}

	public String getMatter_car_name() {
		return matter_car_name;
	}

	public void setMatter_car_name(String matter_car_name) {
		this.matter_car_name = matter_car_name;
	}

	public String getMatter_desc() {
		return matter_desc;
	}

	public void setMatter_desc(String matter_desc) {
		this.matter_desc = matter_desc;
	}

	public String getMatter_postion() {
		return matter_postion;
	}

	public void setMatter_postion(String matter_postion) {
		this.matter_postion = matter_postion;
	}

	public String getMatter_ques() {
		return matter_ques;
	}

	public void setMatter_ques(String matter_ques) {
		this.matter_ques = matter_ques;
	}

	public String getMatter_url() {
		return matter_url;
	}

	public void setMatter_url(String matter_url) {
		this.matter_url = matter_url;
	}

	public String getSender_car() {
		return sender_car;
	}

	public void setSender_car(String sender_car) {
		this.sender_car = sender_car;
	}

	public CmConversationUser getSender() {
		return sender;
	}

	public void setSender(CmConversationUser sender) {
		this.sender = sender;
	}

}
