package com.eldara.master.model;

import java.io.Serializable;

/**
 * JPush extra. type tells what happened (7/15 question chat, 16 new question, 60 question offer,
 * 201/202 install orders ...); command "new_order"/"giveup" marks order pushes. name is not in the
 * payload, the receiver sets it to the alert text; msg_id is the id of the notice a popup opens.
 */
public class PushBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private int type;
	private int sparkle;
	private String command;
	private String content;
	private String question_id;
	private String question_uid;
	private String sender_uid;
	private String subscribe_id;
	private String target_id;
	private String msg_id;
	private String name;

	public int getType() {
		return type;
	}

	public int getSparkle() {
		return sparkle;
	}

	public String getCommand() {
		return command;
	}

	public String getContent() {
		return content;
	}

	public String getQuestion_id() {
		return question_id;
	}

	public String getQuestion_uid() {
		return question_uid;
	}

	public String getSender_uid() {
		return sender_uid;
	}

	public String getSubscribe_id() {
		return subscribe_id;
	}

	public String getTarget_id() {
		return target_id;
	}

	public String getMsg_id() {
		return msg_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
