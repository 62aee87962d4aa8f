package com.eldara.master.model;

import java.io.Serializable;
import java.util.List;

/**
 * The logged-in mechanic, as the login and user-info responses return it. MasterApplication keeps
 * it with Java serialization, so everything it holds is Serializable. Text fields start as "" as
 * callers compare them with equals(""). grade 0 is a beginner and 2 a member; is_expert is 1 for
 * experts; start_time is the start of work in Unix seconds, as text ("0" or "" when unset).
 */
public class UserBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String uid = "";
	private String token = "";
	private int auth_code;
	private String user_name = "";
	private String realname = "";
	private String title = "";
	private String avatar_file = "";
	private String avatar_file_small = "";
	private String avatar_file_big = "";
	private String city = "";
	private int cityid;
	private String company = "";
	private String mem = "";
	private String remark = "";
	private String qq = "";
	private String alipay = "";
	private String start_time = "";
	private int grade;
	private int is_expert;
	private int point;
	private double balance;
	private String id_card = "";
	private String id_card_image = "";
	private String id_card_image_small = "";
	private String id_card_image_big = "";
	private String qualification_image = "";
	private String qualification_image_small = "";
	private String qualification_image_big = "";
	private List<GoodAtTypeBean> good_at;
	private GradePermissionsBean grade_permissions;

	public String getUid() {
		return uid;
	}

	public String getToken() {
		return token;
	}

	public int getAuth_code() {
		return auth_code;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getRealname() {
		return realname;
	}

	public String getTitle() {
		return title;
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

	public String getCity() {
		return city;
	}

	public int getCityid() {
		return cityid;
	}

	public String getCompany() {
		return company;
	}

	public String getMem() {
		return mem;
	}

	public String getRemark() {
		return remark;
	}

	public String getQq() {
		return qq;
	}

	public String getAlipay() {
		return alipay;
	}

	public String getStart_time() {
		return start_time;
	}

	public int getGrade() {
		return grade;
	}

	public int getIs_expert() {
		return is_expert;
	}

	public int getPoint() {
		return point;
	}

	public void setPoint(int point) {
		this.point = point;
	}

	public double getBalance() {
		return balance;
	}

	public void setBalance(double balance) {
		this.balance = balance;
	}

	public String getId_card() {
		return id_card;
	}

	public String getId_card_image() {
		return id_card_image;
	}

	public String getId_card_image_small() {
		return id_card_image_small;
	}

	public String getId_card_image_big() {
		return id_card_image_big;
	}

	public String getQualification_image() {
		return qualification_image;
	}

	public String getQualification_image_small() {
		return qualification_image_small;
	}

	public String getQualification_image_big() {
		return qualification_image_big;
	}

	public List<GoodAtTypeBean> getGood_at() {
		return good_at;
	}

	public GradePermissionsBean getGrade_permissions() {
		return grade_permissions;
	}

	/**
	 * What a grade may ask: the dialogs shown when a point question or a paid question needs a
	 * higher grade.
	 */
	public static class GradePermissionsBean implements Serializable {
		private static final long serialVersionUID = 1L;
		private BaseQuestionBean normal_questions;
		private BaseQuestionBean paid_questions;

		public BaseQuestionBean getNormal_questions() {
			return normal_questions;
		}

		public BaseQuestionBean getPaid_questions() {
			return paid_questions;
		}

		public static class BaseQuestionBean implements Serializable {
			private static final long serialVersionUID = 1L;
			private AlertInfo alert_info;

			public AlertInfo getAlert_info() {
				return alert_info;
			}
		}

		/**
		 * pic is the dialog image, url the link a tap on it opens.
		 */
		public static class AlertInfo implements Serializable {
			private static final long serialVersionUID = 1L;
			private String pic;
			private String url;

			public String getPic() {
				return pic;
			}

			public String getUrl() {
				return url;
			}
		}
	}
}
