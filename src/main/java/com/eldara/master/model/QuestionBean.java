/*
 * Data for one question as the lists and question screens show it, including the asker, the answer
 * state, payment terms and paging cursors. Most fields start with non-null defaults, so a
 * half-filled bean can still be shown. Only some fields have setters: the rest, such as the answer
 * phase, the consult type and mechanic_uid, are read-only after deserialization.
 */
package com.eldara.master.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A question as the lists and the question screens use it. It travels in Intents ("questionBean")
 * and in AppState.questionAnswer. Text fields start as "" and lists empty, as the adapters read
 * them without null checks. add_time is in seconds. answer_phase 1 shows the answer button, 3
 * hides it, other phases show the view button. question_consult_type is "paid" or "free", and a
 * free question pays "point" or "money" (normal_question_type). mechanic_uid "0" means nobody has
 * grabbed it. next_max and has_next of the last item of a page drive paging.
 */
public class QuestionBean implements Serializable {
	/**
	 * Intents and AppState carry this bean, so every type it nests (UserBean, NewEnergyBean) is
	 * Serializable as well; a nested field that wasn't would make writing the bean throw.
	 */
	private static final long serialVersionUID = 1L;
	private String question_id = "";
	private String uid = "";
	private String user_name = "";
	private String avatar_file = "";
	private String avatar_file_small = "";
	private int sex;
	/**
	 * No default, so user stays null until it is filled.
	 */
	private UserBean user;
	private String question_content = "";
	private String append = "";
	/**
	 * add_time is a boxed Long with no default, so it starts null; unboxing it into a long before
	 * it is set throws NullPointerException.
	 */
	private Long add_time;
	private String series_name = "";
	private String brand_name = "";
	/**
	 * Three attachment lists, one per image size; the setters replace the list reference, so
	 * passing null undoes the empty default.
	 */
	private List<String> attachs = new ArrayList<String>();
	private List<String> attachs_small = new ArrayList<String>();
	private List<String> attachs_big = new ArrayList<String>();
	private int type;
	private int answer_count;
	private int best_answer;
	/**
	 * has_reward is an int flag, while the reward amount itself is text in reward.
	 */
	private int has_reward;
	private String reward = "";
	private int point;
	private int settle_type;
	/**
	 * is_closed has only a setter.
	 */
	private boolean is_closed;
	/**
	 * answer_permission is text here but an int in QuestionListBeanRequest.Result, so compare it
	 * as a string.
	 */
	private String answer_permission = "";
	private int answer_phase;
	private int can_comment;
	private int is_commented;
	private int has_answer_summary;
	private String question_consult_type = "";
	private String normal_question_type = "";
	private String consult_price_for_me_string = "";
	private String mechanic_uid = "";
	/**
	 * Starts null; check the tag before reading its icon or label.
	 */
	private NewEnergyBean question_meta_tag;
	/**
	 * next_max is an int here, while the page Result carries next_max as a String.
	 */
	private int next_max;
	private int has_next;
	/**
	 * is_expert is a boolean here but an int (1 for experts) in UserBean, so the two can't be
	 * copied directly.
	 */
	private boolean is_expert;

	public String getQuestion_id() {
		return question_id;
	}

	public void setQuestion_id(String question_id) {
		this.question_id = question_id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getAvatar_file() {
		return avatar_file;
	}

	public String getAvatar_file_small() {
		return avatar_file_small;
	}

	public void setAvatar_file_small(String avatar_file_small) {
		this.avatar_file_small = avatar_file_small;
	}

	public int getSex() {
		return sex;
	}

	public UserBean getUser() {
		return user;
	}

	public String getQuestion_content() {
		return question_content;
	}

	public void setQuestion_content(String question_content) {
		this.question_content = question_content;
	}

	public void setAppend(String append) {
		this.append = append;
	}

	public Long getAdd_time() {
		return add_time;
	}

	public void setAdd_time(Long add_time) {
		this.add_time = add_time;
	}

	public String getSeries_name() {
		return series_name;
	}

	public void setSeries_name(String series_name) {
		this.series_name = series_name;
	}

	public String getBrand_name() {
		return brand_name;
	}

	public void setBrand_name(String brand_name) {
		this.brand_name = brand_name;
	}

	public List<String> getAttachs() {
		return attachs;
	}

	public List<String> getAttachs_small() {
		return attachs_small;
	}

	public void setAttachs_small(List<String> attachs_small) {
		this.attachs_small = attachs_small;
	}

	public List<String> getAttachs_big() {
		return attachs_big;
	}

	public void setAttachs_big(List<String> attachs_big) {
		this.attachs_big = attachs_big;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getAnswer_count() {
		return answer_count;
	}

	public void setAnswer_count(int answer_count) {
		this.answer_count = answer_count;
	}

	public void setBest_answer(int best_answer) {
		this.best_answer = best_answer;
	}

	public int getHas_reward() {
		return has_reward;
	}

	public void setHas_reward(int has_reward) {
		this.has_reward = has_reward;
	}

	public String getReward() {
		return reward;
	}

	public void setReward(String reward) {
		this.reward = reward;
	}

	public int getPoint() {
		return point;
	}

	public void setPoint(int point) {
		this.point = point;
	}

	public void setSettle_type(int settle_type) {
		this.settle_type = settle_type;
	}

	public void setIs_closed(boolean is_closed) {
		this.is_closed = is_closed;
	}

	public String getAnswer_permission() {
		return answer_permission;
	}

	public int getAnswer_phase() {
		return answer_phase;
	}

	public int getCan_comment() {
		return can_comment;
	}

	public int getIs_commented() {
		return is_commented;
	}

	public int getHas_answer_summary() {
		return has_answer_summary;
	}

	public String getQuestion_consult_type() {
		return question_consult_type;
	}

	public String getNormal_question_type() {
		return normal_question_type;
	}

	public String getConsult_price_for_me_string() {
		return consult_price_for_me_string;
	}

	public String getMechanic_uid() {
		return mechanic_uid;
	}

	public NewEnergyBean getQuestion_meta_tag() {
		return question_meta_tag;
	}

	public int getNext_max() {
		return next_max;
	}

	public int getHas_next() {
		return has_next;
	}

	public boolean is_expert() {
		return is_expert;
	}

	public void setIs_expert(boolean is_expert) {
		this.is_expert = is_expert;
	}
}
