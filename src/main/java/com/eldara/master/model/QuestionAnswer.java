package com.eldara.master.model;

/**
 * The question (and, when known, the answer) a chat or answer screen is opened for, handed over
 * through AppState. uid is the mechanic taking part in the chat.
 */
public class QuestionAnswer {
	private QuestionBean questionBean;
	private AnswerBean answerBean;
	private String uid;

	public QuestionBean getQuestionBean() {
		return questionBean;
	}

	public void setQuestionBean(QuestionBean questionBean) {
		this.questionBean = questionBean;
	}

	public AnswerBean getAnswerBean() {
		return answerBean;
	}

	public void setAnswerBean(AnswerBean answerBean) {
		this.answerBean = answerBean;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
