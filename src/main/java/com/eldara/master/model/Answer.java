package com.eldara.master.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer the add-answer request returns. The lists start empty, as the answer list reads
 * them without null checks once they are copied into an AnswerBean.
 */
public class Answer {
	private String uid;
	private AnswerBean.User user;
	private String answer_id;
	private String answer_content;
	private long add_time;
	private List<String> attachs = new ArrayList<String>();
	private List<String> attachs_small = new ArrayList<String>();
	private List<String> attachs_big = new ArrayList<String>();
	private int isbestanswer;

	public String getUid() {
		return uid;
	}

	public AnswerBean.User getUser() {
		return user;
	}

	public String getAnswer_id() {
		return answer_id;
	}

	public String getAnswer_content() {
		return answer_content;
	}

	public long getAdd_time() {
		return add_time;
	}

	public List<String> getAttachs() {
		return attachs;
	}

	public List<String> getAttachs_small() {
		return attachs_small;
	}

	public List<String> getAttachs_big() {
		return attachs_big;
	}

	public int getIsbestanswer() {
		return isbestanswer;
	}
}
