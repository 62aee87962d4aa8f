package com.eldara.master.model;

/**
 * Payload of a type 60 push: the id of a new question to offer in a dialog.
 */
public class PushNewQuestionDialogBean {
	private String qid;

	public String getQid() {
		return qid;
	}
}
