/*
 * Holds the question a user is composing; the fields are set one by one as the form is filled.
 */
package com.eldara.master.model;

import java.util.ArrayList;

/**
 * The question being asked in QuestionAddActivity.
 */
public class MasterQuestion {
	private String content;
	/**
	 * award and seriesId are kept as text, and attachs starts null, unlike the lists in the other
	 * beans.
	 */
	private String award;
	private String seriesId;
	private ArrayList<String> attachs;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setAward(String award) {
		this.award = award;
	}

	public void setSeriesId(String seriesId) {
		this.seriesId = seriesId;
	}

	public void setAttachs(ArrayList<String> attachs) {
		this.attachs = attachs;
	}
}
