/*
 * Adds repair_id and its own question_id field, which the overridden accessors use, so the private
 * question_id in ImExtral is never touched through them.
 */
package com.eldara.carmaster.im.parse;

public class SuggestionExtra extends ImExtral {
	private String repair_id;
	private String question_id;

	@Override
	public String getQuestion_id() {
		return question_id;
	}

	@Override
	public void setQuestion_id(String question_id) {
		this.question_id = question_id;
	}

	public String getRepair_id() {
		return repair_id;
	}

	public void setRepair_id(String repair_id) {
		this.repair_id = repair_id;
	}

}
