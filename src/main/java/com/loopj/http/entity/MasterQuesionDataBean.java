/*
 * Holds one question-and-answer record as plain fields, with a getter and setter for nearly every
 * field and no other logic. Most String fields start as empty strings, and the four String lists
 * (attachs, attachs_small, attachs_big, tags) start as empty ArrayLists, so their getters return
 * non-null values until a setter stores null. hash_id, unit, status, answer_content and
 * answer_permission have no initializer and start as null, as do the boxed add_time and the nested
 * comment, user, appends and services. The class is Serializable, so any non-null nested object it
 * holds must itself be serializable, or writing the bean fails with NotSerializableException.
 */
package com.loopj.http.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MasterQuesionDataBean implements Serializable {

	/**
	 * Java serialization compares this value with the one stored in the stream and throws
	 * InvalidClassException on a mismatch, so changing it makes previously serialized beans
	 * unreadable.
	 */
	private static final long serialVersionUID = -6292166740161592038L;

	/**
	 * The empty-string default means getQuestion_id returns an empty string rather than null until
	 * set; setQuestion_id(null) still stores null.
	 */
	private String question_id = "";

	private String sort = "";

	/**
	 * This numeric id is separate from the String question_id; nothing in this class keeps the two
	 * in step.
	 */
	private int id;

	/**
	 * Unlike most String fields here, hash_id has no initializer, so it stays null until
	 * setHash_id runs.
	 */
	private String hash_id;

	private String user_name = "";

	/**
	 * Like the other int fields, it is 0 until set, so an unset value cannot be told apart from a
	 * real 0.
	 */
	private int sex;

	private String avatar_file = "";

	private int verified_status;

	private int verified_type;

	private int user_type;

	/**
	 * unit has no initializer and is null until set.
	 */
	private String unit;

	private String uid = "";

	/**
	 * status is a String with no initializer, so it starts as null rather than empty.
	 */
	private String status;

	/**
	 * Held as an int here, while MasterQuestionData keeps its next_max as a String.
	 */
	private int next_max;

	private int total;

	private String title = "";

	private String question_content = "";

	/**
	 * getAttachs returns this same list, so adding to the returned list changes the bean;
	 * setAttachs stores the caller's list without copying it.
	 */
	private List<String> attachs = new ArrayList<String>();

	/**
	 * Kept independent of attachs and attachs_big; nothing here makes the three lists match in
	 * length or order.
	 */
	private List<String> attachs_small = new ArrayList<String>();

	private List<String> attachs_big = new ArrayList<String>();

	/**
	 * Read through is_expert() and written through setIs_expert; both act on this single field.
	 */
	private boolean is_expert;

	/**
	 * getIs_closed, is_closed and isIs_closed all return this one field, and setIs_closed is its
	 * only writer, so each of the three readers always returns the same value.
	 */
	private boolean is_closed;

	private int answer_count;

	private int answer_id;

	private int best_answer;

	/**
	 * No initializer, so getAnswer_content returns null until set, unlike question_content, which
	 * starts empty.
	 */
	private String answer_content;

	private int has_agree;

	private int content_type;

	/**
	 * A boxed Long, so it is null until set, and unboxing getAdd_time() into a long before then
	 * throws NullPointerException.
	 */
	private Long add_time;

	private String avatar_file_small = "";

	private String avatar_file_big = "";

	private String series_name = "";

	private String series_id = "";

	private int has_attach;

	private int empiric;

	private String reward = "";

	private int has_reward;

	private int isbestanswer;

	private int is_good;

	private int level;

	private int has_next;

	private int appendsMore;

	/**
	 * answer_permission starts as null because it has no initializer.
	 */
	private String answer_permission;

	/**
	 * Held by reference and null until setComment runs; changes made through the returned object
	 * are visible through this bean.
	 */
	private MasterCommentBean comment;

	private int has_comment;

	private int agree_count;

	private String append = "";

	/**
	 * Unlike the String lists, appends has no initializer, so getAppends returns null until set
	 * and callers must check for null before iterating.
	 */
	private List<MasterQuesionAppendsBean> appends;

	private int totalCount;

	private int bestCount;

	private int type;

	private int best_status;

	/**
	 * Starts as an empty list; getTags hands out this same instance, not a copy.
	 */
	private List<String> tags = new ArrayList<String>();

	private String brand_id = "";

	private String brand_name = "";

	/**
	 * services is null until setServices runs.
	 */
	private List<MasterServicesBean> services;

	private int has_report;

	/**
	 * Nothing in this class copies values between user and the flat user_name, sex and avatar
	 * fields; they are set independently.
	 */
	private UserBean user;

	private int point;

	private int settle_type;

	private int good_count;

	public boolean getIs_closed() {
		return is_closed;
	}

	public int getPoint() {
		return point;
	}

	public void setPoint(int point) {
		this.point = point;
	}

	public int getSettle_type() {
		return settle_type;
	}

	public void setSettle_type(int settle_type) {
		this.settle_type = settle_type;
	}

	public String getQuestion_id() {
		return question_id;
	}

	public void setQuestion_id(String question_id) {
		this.question_id = question_id;
	}

	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public boolean is_expert() {
		return is_expert;
	}

	public void setIs_expert(boolean is_expert) {
		this.is_expert = is_expert;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getBest_answer() {
		return best_answer;
	}

	public void setBest_answer(int best_answer) {
		this.best_answer = best_answer;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getBest_status() {
		return best_status;
	}

	public void setBest_status(int best_status) {
		this.best_status = best_status;
	}

	public List<String> getTags() {
		return tags;
	}

	public void setTags(List<String> tags) {
		this.tags = tags;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public String getAppend() {
		return append;
	}

	public void setAppend(String append) {
		this.append = append;
	}

	public int getHas_next() {
		return has_next;
	}

	public void setHas_next(int has_next) {
		this.has_next = has_next;
	}

	public int getNext_max() {
		return next_max;
	}

	public void setNext_max(int next_max) {
		this.next_max = next_max;
	}

	public int getBestCount() {
		return bestCount;
	}

	public void setBestCount(int bestCount) {
		this.bestCount = bestCount;
	}

	public String getBrand_id() {
		return brand_id;
	}

	public void setBrand_id(String brand_id) {
		this.brand_id = brand_id;
	}

	public String getSeries_id() {
		return series_id;
	}

	public void setSeries_id(String series_id) {
		this.series_id = series_id;
	}

	public String getAnswer_permission() {
		return answer_permission;
	}

	public void setAnswer_permission(String answer_permission) {
		this.answer_permission = answer_permission;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getReward() {
		return reward;
	}

	public void setReward(String reward) {
		this.reward = reward;
	}

	public List<String> getAttachs() {
		return attachs;
	}

	public void setAttachs(List<String> attachs) {
		this.attachs = attachs;
	}

	public String getQuestion_content() {
		return question_content;
	}

	public void setQuestion_content(String question_content) {
		this.question_content = question_content;
	}

	public int getHas_reward() {
		return has_reward;
	}

	public void setHas_reward(int has_reward) {
		this.has_reward = has_reward;
	}

	public boolean is_closed() {
		return is_closed;
	}

	public int getAnswer_count() {
		return answer_count;
	}

	public void setAnswer_count(int answer_count) {
		this.answer_count = answer_count;
	}

	public int getAnswer_id() {
		return answer_id;
	}

	public void setAnswer_id(int answer_id) {
		this.answer_id = answer_id;
	}

	public String getAnswer_content() {
		return answer_content;
	}

	public void setAnswer_content(String answer_content) {
		this.answer_content = answer_content;
	}

	public int getContent_type() {
		return content_type;
	}

	public void setContent_type(int content_type) {
		this.content_type = content_type;
	}

	/**
	 * This may return null when add_time was never set.
	 */
	public Long getAdd_time() {
		return add_time;
	}

	public void setAdd_time(Long add_time) {
		this.add_time = add_time;
	}

	public int getHas_attach() {
		return has_attach;
	}

	public void setHas_attach(int has_attach) {
		this.has_attach = has_attach;
	}

	public int getIsbestanswer() {
		return isbestanswer;
	}

	public void setIsbestanswer(int isbestanswer) {
		this.isbestanswer = isbestanswer;
	}

	public int getIs_good() {
		return is_good;
	}

	public void setIs_good(int is_good) {
		this.is_good = is_good;
	}

	/**
	 * These two fields are declared among the accessors, but Java gives every field its default
	 * wherever it is declared, so both start at 0.
	 */
	private int like_count;

	private int not_like_count;

	public int getLike_count() {
		return like_count;
	}

	public void setLike_count(int like_count) {
		this.like_count = like_count;
	}

	public int getNot_like_count() {
		return not_like_count;
	}

	public void setNot_like_count(int not_like_count) {
		this.not_like_count = not_like_count;
	}

	public int getAppendsMore() {
		return appendsMore;
	}

	public void setAppendsMore(int appendsMore) {
		this.appendsMore = appendsMore;
	}

	public boolean isIs_closed() {
		return is_closed;
	}

	public void setIs_closed(boolean is_closed) {
		this.is_closed = is_closed;
	}

	public int getHas_comment() {
		return has_comment;
	}

	public void setHas_comment(int has_comment) {
		this.has_comment = has_comment;
	}

	public MasterCommentBean getComment() {
		return comment;
	}

	public void setComment(MasterCommentBean comment) {
		this.comment = comment;
	}

	public int getAgree_count() {
		return agree_count;
	}

	public void setAgree_count(int agree_count) {
		this.agree_count = agree_count;
	}

	public UserBean getUser() {
		return user;
	}

	public void setUser(UserBean user) {
		this.user = user;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getHash_id() {
		return hash_id;
	}

	public void setHash_id(String hash_id) {
		this.hash_id = hash_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getAvatar_file() {
		return avatar_file;
	}

	public void setAvatar_file(String avatar_file) {
		this.avatar_file = avatar_file;
	}

	public int getVerified_status() {
		return verified_status;
	}

	public void setVerified_status(int verified_status) {
		this.verified_status = verified_status;
	}

	public int getVerified_type() {
		return verified_type;
	}

	public void setVerified_type(int verified_type) {
		this.verified_type = verified_type;
	}

	public int getUser_type() {
		return user_type;
	}

	public void setUser_type(int user_type) {
		this.user_type = user_type;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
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

	public int getEmpiric() {
		return empiric;
	}

	public void setEmpiric(int empiric) {
		this.empiric = empiric;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getHas_agree() {
		return has_agree;
	}

	public void setHas_agree(int has_agree) {
		this.has_agree = has_agree;
	}

	public int getHas_report() {
		return has_report;
	}

	public void setHas_report(int has_report) {
		this.has_report = has_report;
	}

	public String getAvatar_file_small() {
		return avatar_file_small;
	}

	public void setAvatar_file_small(String avatar_file_small) {
		this.avatar_file_small = avatar_file_small;
	}

	public String getAvatar_file_big() {
		return avatar_file_big;
	}

	public void setAvatar_file_big(String avatar_file_big) {
		this.avatar_file_big = avatar_file_big;
	}

	/**
	 * Returns null until setAppends has been called.
	 */
	public List<MasterQuesionAppendsBean> getAppends() {
		return appends;
	}

	public void setAppends(List<MasterQuesionAppendsBean> appends) {
		this.appends = appends;
	}

	/**
	 * Returns null until setServices has been called.
	 */
	public List<MasterServicesBean> getServices() {
		return services;
	}

	public void setServices(List<MasterServicesBean> services) {
		this.services = services;
	}

	public int getGood_count() {
		return good_count;
	}

	public void setGood_count(int good_count) {
		this.good_count = good_count;
	}

	/**
	 * Returns the stored list itself, so edits through it change this bean.
	 */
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

}
