/*
 * Holds one notice record as String fields plus a nested MechanicInfo and CarSeries, each with a
 * getter and setter. No field has an initializer, so every getter returns null until its setter
 * runs. unread_count and last_appended_at are Strings, so any arithmetic on them needs parsing
 * first.
 */
package com.loopj.http.entity;

import java.io.Serializable;

public class NoticeResultData implements Serializable {

	private static final long serialVersionUID = 8239779653631601064L;
	private String answer_uid;
	private String question_uid;
	/**
	 * Being public, question_id can be written directly as well as through setQuestion_id, and
	 * both routes change the same field.
	 */
	public String question_id;
	private String content;
	private String unread_count;
	private String last_appended_at;
	private String user_id;
	private String user_avater;
	private String user_name;
	private String user_avatar_small;
	private String ususer_avatar_big;
	/**
	 * Serializing this object also writes the nested mechanic and car_info, so each must be
	 * serializable whenever it is non-null.
	 */
	private MechanicInfo mechanic;
	private CarSeries car_info;

	public CarSeries getCar_info() {
		return car_info;
	}

	public void setCar_info(CarSeries car_info) {
		this.car_info = car_info;
	}

	public MechanicInfo getMechanic() {
		return mechanic;
	}

	public void setMechanic(MechanicInfo mechanic) {
		this.mechanic = mechanic;
	}

	public String getAnswer_uid() {
		return answer_uid;
	}

	public void setAnswer_uid(String answer_uid) {
		this.answer_uid = answer_uid;
	}

	public String getQuestion_uid() {
		return question_uid;
	}

	public void setQuestion_uid(String question_uid) {
		this.question_uid = question_uid;
	}

	public String getQuestion_id() {
		return question_id;
	}

	public void setQuestion_id(String question_id) {
		this.question_id = question_id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUnread_count() {
		return unread_count;
	}

	public void setUnread_count(String unread_count) {
		this.unread_count = unread_count;
	}

	public String getLast_appended_at() {
		return last_appended_at;
	}

	public void setLast_appended_at(String last_appended_at) {
		this.last_appended_at = last_appended_at;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getUser_avater() {
		return user_avater;
	}

	public void setUser_avater(String user_avater) {
		this.user_avater = user_avater;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getUser_avatar_small() {
		return user_avatar_small;
	}

	public void setUser_avatar_small(String user_avatar_small) {
		this.user_avatar_small = user_avatar_small;
	}

	public String getUsuser_avatar_big() {
		return ususer_avatar_big;
	}

	public void setUsuser_avatar_big(String ususer_avatar_big) {
		this.ususer_avatar_big = ususer_avatar_big;
	}

	/**
	 * MechanicInfo is a non-static inner class, so each instance keeps a reference to an enclosing
	 * NoticeResultData and must be created as outer.new MechanicInfo(). Serializing a MechanicInfo
	 * therefore writes its enclosing object too, and GradeInfo must be serializable when set.
	 */
	public class MechanicInfo implements Serializable {
		private static final long serialVersionUID = 1927392805471312440L;
		private GradeInfo grade_info;

		public GradeInfo getGrade_info() {
			return grade_info;
		}

		public void setGrade_info(GradeInfo grade_info) {
			this.grade_info = grade_info;
		}
	}

}
