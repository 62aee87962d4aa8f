/*
 * Flat data holder for one question and the fields shown alongside it: ids, author name and
 * avatars, content, brand and series, counters, attachments, tags, categories and consultation
 * details. Each accessor reads or writes its field directly, with no checks and no copies. Many
 * String fields start as empty strings and the four String lists start as empty ArrayLists, while
 * the rest start as null or 0, so whether a getter can return null depends on the field. Any
 * setter can still store null over a default.
 */
package com.loopj.http.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QuestionBean implements Serializable {
	private static final long serialVersionUID = -7289884227891678273L;
	/**
	 * Starts as an empty string rather than null, so calling String methods on it in an unset bean
	 * does not throw.
	 */
	private String question_id = "";
    /**
     * All thirteen counters and flags here are primitive ints, so an unset one reads as 0, the
     * same as a real 0.
     */
    private int totalCount,status, type,best_answer,sex,next_max,total,bestCount,has_reward, has_attach,best_status,answer_users,related_question_count;
	/**
	 * Boxed Long with no default, so it stays null until set; unboxing it into a long without a
	 * check throws NullPointerException.
	 */
	private Long add_time; 
    /**
     * All ten of these display strings default to empty rather than null.
     */
    private String sort = "",uid = "",avatar_file = "",avatar_file_small = "",avatar_file_big = "", user_name = "", question_content = "",brand_id = "",brand_name = "",title = "";
	private int answer_count;
	private int has_next;
	/**
	 * Only append, series_name, series and series_id get an empty default here; reward,
	 * answer_permission and keywords start as null.
	 */
	private String reward,append = "",series_name = "",series = "",series_id = "",answer_permission,keywords;
	/**
	 * Both flags default to false, and each can be read through a getIs_ method and an isIs_
	 * method that return the same field.
	 */
	private boolean is_expert,is_closed;
	/**
	 * Has no initial list, so it is null until set, unlike the four String lists below.
	 */
	private List<CategoryBean> category;
	/**
	 * attachs, attachs_small and attachs_big are three independent lists; nothing here keeps them
	 * the same length or in step with has_attach.
	 */
	private List<String> attachs = new ArrayList<>();
	private List<String> attachs_small = new ArrayList<>();
	private List<String> attachs_big = new ArrayList<>();
	private List<String> tags = new ArrayList<>();
    /**
     * Author data held as a QuestionUserData, separate from the flat uid, user_name and avatar
     * fields above; nothing keeps the two in agreement.
     */
    private QuestionUserData user;
    private int has_answer_summary;
    /**
     * None of these consultation strings has a default, so each is null until set, and
     * consult_price_amount is held as text rather than a number.
     */
    private String consult_price_for_me_string,question_consult_type,normal_question_type,consult_paid_mode,consult_status,mechanic_uid,consult_price_amount;
	/**
	 * Both are ints that read 0 when unset.
	 */
	private int p2p,point;

    /**
     * Returns the stored QuestionExtra, which is null until setQuestion_extra is called.
     */
    public QuestionExtra getQuestion_extra() {
        return question_extra;
    }

    public void setQuestion_extra(QuestionExtra question_extra) {
        this.question_extra = question_extra;
    }

    private QuestionExtra question_extra;
    /**
     * Reads the same field as isIs_closed, so both getters always agree.
     */
    public boolean getIs_closed() {
        return is_closed;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }
    public String getKeywords() {
        return keywords;
    }
    public void setRelated_question_count(int related_question_count){
        this.related_question_count=related_question_count;
    }

    public int getRelated_question_count() {
        return related_question_count;
    }

    public void setIs_closed(boolean is_closed) {
		this.is_closed = is_closed;
	}

	public void setIs_expert(boolean is_expert){
		this.is_expert = is_expert;
	}
	public boolean getIs_expert(){
		return is_expert;
	}

	/**
	 * A non-static inner class, so each QuestionExtra has to be created through an enclosing
	 * QuestionBean instance.
	 */
	public class QuestionExtra implements Serializable {
		private static final long serialVersionUID = -4397586342325830903L;

		/**
		 * The distance is kept as text, so callers must parse it before any arithmetic; it is null
		 * until set.
		 */
		private String kilometers;

		public String getKilometers() {
			return kilometers;
		}

		public void setKilometers(String kilometers) {
			this.kilometers = kilometers;
		}
	}

	public String getConsult_price_amount() {
        return consult_price_amount;
    }

    public void setConsult_price_amount(String consult_price_amount) {
        this.consult_price_amount = consult_price_amount;
    }

    public String getSeries() {
        return series;
    }

    public void setSeries(String series) {
        this.series = series;
    }
	public int getPoint() {
		return point;
	}

	public void setPoint(int point) {
		this.point = point;
	}

	/**
	 * Returns the same field as getIs_expert, so both accessor spellings give the same value.
	 */
	public boolean isIs_expert() {
		return is_expert;
	}

	public boolean isIs_closed() {
		return is_closed;
	}

	public int getP2p() {
		return p2p;
	}

	public void setP2p(int p2p) {
		this.p2p = p2p;
	}

	public String getMechanic_uid() {
		return mechanic_uid;
	}

	public void setMechanic_uid(String mechanic_uid) {
		this.mechanic_uid = mechanic_uid;
	}

	public String getConsult_status() {
		return consult_status;
	}

	public void setConsult_status(String consult_status) {
		this.consult_status = consult_status;
	}

	public String getConsult_paid_mode() {
		return consult_paid_mode;
	}

	public void setConsult_paid_mode(String consult_paid_mode) {
		this.consult_paid_mode = consult_paid_mode;
	}

	public String getNormal_question_type() {
		return normal_question_type;
	}

	public void setNormal_question_type(String normal_question_type) {
		this.normal_question_type=normal_question_type;
	}

	public String getQuestion_consult_type() {
		return question_consult_type;
	}

	public void setQuestion_consult_type(String question_consult_type) {
		this.question_consult_type=question_consult_type;
	}

	public String getConsult_price_for_me_string() {
		return consult_price_for_me_string;
	}

	public void setConsult_price_for_me_string(String consult_price_for_me_string) {
		this.consult_price_for_me_string=consult_price_for_me_string;
	}

	public int getHas_answer_summary() {
		return has_answer_summary;
	}

	public void setHas_answer_summary(int has_answer_summary) {
		this.has_answer_summary = has_answer_summary;
	}

	public List<CategoryBean> getCategory() {
		return category;
	}

	public void setCategory(List<CategoryBean> category) {
		this.category = category;
	}

    public int getStatus() {
		return status;
	}


	public void setStatus(int status) {
		this.status = status;
	}

	public int getHas_attach() {
		return has_attach;
	}


	public void setHas_attach(int has_attach) {
		this.has_attach = has_attach;
	}


	public int getAnswer_users() {
		return answer_users;
	}


	public void setAnswer_users(int answer_users) {
		this.answer_users = answer_users;
	}


	public QuestionUserData getUser() {
		return user;
	}


	public void setUser(QuestionUserData user) {
		this.user = user;
	}


	public int getHas_reward() {
		return has_reward;
	}


	public void setHas_reward(int has_reward) {
		this.has_reward = has_reward;
	}


	/**
	 * Reward is text and null by default; has_reward is a separate int that nothing here ties to
	 * it.
	 */
	public String getReward() {
		return reward;
	}


	public void setReward(String reward) {
		this.reward = reward;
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

	public void setSort(String sort) {
		this.sort = sort;
	}

	public int getBest_status() {
		return best_status;
	}

	public void setBest_status(int best_status) {
		this.best_status = best_status;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public List<String> getTags() {
		return tags;
	}

	/**
	 * Stores the given reference as is, so passing null replaces the empty default and later
	 * getTags calls return null.
	 */
	public void setTags(List<String> tags) {
		this.tags = tags;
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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title=title;
	}

	public String getQuestion_id() {
		return question_id;
	}
	public void setQuestion_id(String question_id) {
		this.question_id = question_id;
	}
	public String getAvatar_file() {
		return avatar_file;
	}
	public void setAvatar_file(String avatar_file) {
		this.avatar_file = avatar_file;
	}
	public String getUser_name() {
		return user_name;
	}
	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
	/**
	 * Can return null, since add_time has no default.
	 */
	public Long getAdd_time() {
		return add_time;
	}
	public void setAdd_time(Long add_time) {
		this.add_time = add_time;
	}
	public String getQuestion_content() {
		return question_content;
	}
	public void setQuestion_content(String question_content) {
		this.question_content = question_content;
	}
	public int getAnswer_count() {
		return answer_count;
	}
	public void setAnswer_count(int answer_count) {
		this.answer_count = answer_count;
	}
	/**
	 * Returns the live list, so changes the caller makes show up in this bean.
	 */
	public List<String> getAttachs() {
		return attachs;
	}
	public void setAttachs(List<String> attachs) {
		this.attachs = attachs;
	}
	public String getSort() {
		return sort;
	}
	public int getBestCount() {
		return bestCount;
	}

	public void setBestCount(int bestCount) {
		this.bestCount = bestCount;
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

	public String getBrand_id() {
		return brand_id;
	}

	public void setBrand_id(String brand_id) {
		this.brand_id = brand_id;
	}

	public String getBrand_name() {
		return brand_name;
	}

	public void setBrand_name(String brand_name) {
		this.brand_name = brand_name;
	}

	public String getSeries_name() {
		return series_name;
	}

	public void setSeries_name(String series_name) {
		this.series_name = series_name;
	}

	public String getSeries_id() {
		return series_id;
	}

	public void setSeries_id(String series_id) {
		this.series_id = series_id;
	}

	/**
	 * Null until set, and typed as String here while QuestionListBeanResponse holds
	 * answer_permission as an int.
	 */
	public String getAnswer_permission() {
		return answer_permission;
	}

	public void setAnswer_permission(String answer_permission) {
		this.answer_permission = answer_permission;
	}
}
