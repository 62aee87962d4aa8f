/*
 * Data for one answer in the answer list, with the author both as flat fields and as a nested
 * User, plus an optional grade badge. Text fields start as "" and the three attachment lists start
 * empty, so a bean built without data still reads safely. Setters exist only for the fields the
 * app fills itself; the nested types and several flags have getters alone.
 */
package com.eldara.master.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An answer in the answer list, with its author copied in. add_time is in seconds; content_type 2
 * is an image and 3 a voice answer; consult_type 3 answers get neither agree nor accept control.
 * A verified_status other than 0 shows the verified badge in place of the sex icon.
 */
public class AnswerBean implements Serializable {
	/**
	 * The fixed version id keeps serialized copies readable while the fields stay compatible;
	 * changing it makes earlier serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * The author fields here repeat what User holds, with the id named uid here and id there.
	 */
	private String uid = "";
	private String user_name = "";
	private int sex;
	private String title = "";
	private int verified_status;
	private String avatar_file = "";
	private String avatar_file_small = "";
	private String avatar_file_big = "";
	/**
	 * No default, so user is null until it is filled, unlike the text fields around it.
	 */
	private User user;
	/**
	 * Starts null; read the icon only after checking grade_info itself.
	 */
	private MasterGradeInfo grade_info;
	private String answer_id = "";
	private String answer_content = "";
	private int content_type;
	private long add_time;
	/**
	 * One list per image size, named by its suffix; each setter replaces the list reference, so
	 * passing null undoes the empty default.
	 */
	private List<String> attachs = new ArrayList<String>();
	private List<String> attachs_small = new ArrayList<String>();
	private List<String> attachs_big = new ArrayList<String>();
	/**
	 * Flags such as isbestanswer, is_good and has_agree are ints, so test them against a number,
	 * not as booleans.
	 */
	private int isbestanswer;
	private int is_good;
	/**
	 * agree_count has a setter, so the app can update the count locally, for example from 4 to 5
	 * after an agree.
	 */
	private int agree_count;
	private int has_agree;
	/**
	 * consult_type has only a getter, so the app never changes it.
	 */
	private int consult_type;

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

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getVerified_status() {
		return verified_status;
	}

	public void setVerified_status(int verified_status) {
		this.verified_status = verified_status;
	}

	public void setAvatar_file(String avatar_file) {
		this.avatar_file = avatar_file;
	}

	public String getAvatar_file_small() {
		return avatar_file_small;
	}

	public void setAvatar_file_small(String avatar_file_small) {
		this.avatar_file_small = avatar_file_small;
	}

	public void setAvatar_file_big(String avatar_file_big) {
		this.avatar_file_big = avatar_file_big;
	}

	public User getUser() {
		return user;
	}

	public MasterGradeInfo getGrade_info() {
		return grade_info;
	}

	public String getAnswer_id() {
		return answer_id;
	}

	public void setAnswer_id(String answer_id) {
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

	public long getAdd_time() {
		return add_time;
	}

	public void setAdd_time(long add_time) {
		this.add_time = add_time;
	}

	public void setAttachs(List<String> attachs) {
		this.attachs = attachs;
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

	public int getIsbestanswer() {
		return isbestanswer;
	}

	public void setIsbestanswer(int isbestanswer) {
		this.isbestanswer = isbestanswer;
	}

	public int getIs_good() {
		return is_good;
	}

	public int getAgree_count() {
		return agree_count;
	}

	public void setAgree_count(int agree_count) {
		this.agree_count = agree_count;
	}

	public int getHas_agree() {
		return has_agree;
	}

	public void setHas_agree(int has_agree) {
		this.has_agree = has_agree;
	}

	public int getConsult_type() {
		return consult_type;
	}

	/**
	 * Author of an answer, as the answer responses nest it under "user".
	 */
	public static class User implements Serializable {
		/**
		 * User has to be Serializable itself, because serializing an AnswerBean also writes its
		 * user field, and a nested type that isn't Serializable would throw
		 * NotSerializableException.
		 */
		private static final long serialVersionUID = 1L;
		private String id = "";
		private String user_name = "";
		private int sex;
		private String title = "";
		private int verified_status;
		private String avatar_file = "";
		private String avatar_file_small = "";
		private String avatar_file_big = "";

		public String getId() {
			return id;
		}

		public String getUser_name() {
			return user_name;
		}

		public int getSex() {
			return sex;
		}

		public String getTitle() {
			return title;
		}

		public int getVerified_status() {
			return verified_status;
		}

		public String getAvatar_file() {
			return avatar_file;
		}

		public String getAvatar_file_small() {
			return avatar_file_small;
		}

		public String getAvatar_file_big() {
			return avatar_file_big;
		}
	}

	/**
	 * Grade of the author; icon is the badge shown next to the name.
	 */
	public static class MasterGradeInfo implements Serializable {
		/**
		 * Serializable for the same reason as User, since grade_info is written with the answer.
		 */
		private static final long serialVersionUID = 1L;
		/**
		 * icon starts null, unlike the text fields of User.
		 */
		private String icon;

		public String getIcon() {
			return icon;
		}
	}
}
