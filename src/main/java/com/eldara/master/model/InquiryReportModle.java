package com.eldara.master.model;

/**
 * Draft of an inquiry report, kept as JSON until the report is submitted.
 */
public class InquiryReportModle {
	private String question_content;
	private String suggestion;

	public String getQuestion_content() {
		return question_content;
	}

	public void setQuestion_content(String question_content) {
		this.question_content = question_content;
	}

	public String getSuggestion() {
		return suggestion;
	}

	public void setSuggestion(String suggestion) {
		this.suggestion = suggestion;
	}
}
