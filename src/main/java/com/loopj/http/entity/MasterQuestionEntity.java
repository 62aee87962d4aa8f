/*
 * Extends BaseEntity with a timestamp, a MasterQuestionData result and a wealths list, each at 0
 * or null until its setter runs.
 */
package com.loopj.http.entity;

import java.util.List;

public class MasterQuestionEntity extends BaseEntity {
	
	private static final long serialVersionUID = 5874373635373906800L;

	private int timestamp;
	private MasterQuestionData result;
	/**
	 * Because the list is List<?>, reading an element yields Object, which callers must cast
	 * themselves.
	 */
	private List<?> wealths;

	public int getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(int timestamp) {
		this.timestamp = timestamp;
	}

	public MasterQuestionData getResult() {
		return result;
	}

	public void setResult(MasterQuestionData result) {
		this.result = result;
	}

	public List<?> getWealths() {
		return wealths;
	}

	public void setWealths(List<?> wealths) {
		this.wealths = wealths;
	}
}
