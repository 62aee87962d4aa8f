/*
 * Holds one user record as flat fields, with a getter and setter for each field and no other
 * logic. Identifiers, counts and time-like values are ints that default to 0. Names, text,
 * coordinates and gold are Strings that default to null, and is_show is a boxed Boolean that is
 * also null until set. Because the class is Serializable and holds token, salt, password, email
 * and mobile alongside the rest, writing or printing the whole object carries those values with
 * it.
 */
package com.loopj.http.entity;

import java.io.Serializable;

public class OwnerData implements Serializable {
	/**
	 * Java serialization checks this value against the stream, so changing it makes earlier
	 * serialized instances fail to load with InvalidClassException.
	 */
	private static final long serialVersionUID = -4994179217412542939L;

	private int id;
	private String avatar_file;
	private String avatar_file_small;
	private String avatar_file_big;
	private String name;
	private int city_id;
	private int sex;
	/**
	 * Stored as an int like the other time-like fields, so no value above 2147483647 fits;
	 * anything larger must be handled before it reaches this field.
	 */
	private int birthday;
	private int verified_status;
	private String verified_message;
	/**
	 * lat and lng are Strings, so they must be parsed to a number before any distance or
	 * coordinate arithmetic.
	 */
	private String lat;
	private String lng;
	/**
	 * ip is kept as a String, while reg_ip and last_ip are ints; no code here converts between the
	 * two forms.
	 */
	private String ip;
	private int updated_at;
	private int deleted_at;
	private int inviter;
	private int level;
	private int user_type;
	private int channel_type;
	private int channel_sub_type;
	/**
	 * class_id is an int and is 0 until set, so an unset value looks the same as a real 0.
	 */
	private int class_id;

	/**
	 * version has no initializer and stays null until setVersion runs.
	 */
	private String version;

	private int empiric;
	private String token;
	private String hash_id;
	private int verified_type;
	private String salt;
	private String email;
	private String mobile;
	private String password;
	private int status;
	private int reg_time;
	private int reg_ip;
	private int reg_platform;
	private int real_city_id;
	/**
	 * gold is a String rather than a number, so any sum or comparison must parse it first, and
	 * null means it was never set.
	 */
	private String gold;
	private int last_login;
	private int last_ip;
	private int answer_count;
	private int question_count;
	private int created_at;
	private int bcb_id;
	/**
	 * A boxed Boolean, so it has three states: null until set, then true or false. Unboxing
	 * getIs_show() into a boolean while it is null throws NullPointerException.
	 */
	private Boolean is_show;
	private int province_id;
	private int agree_count;
	private int point;



	public int getBirthday() {
		return birthday;
	}

	public void setBirthday(int birthday) {
		this.birthday = birthday;
	}

	public int getInviter() {
		return inviter;
	}

	public void setInviter(int inviter) {
		this.inviter = inviter;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getVerified_type() {
		return verified_type;
	}

	public void setVerified_type(int verified_type) {
		this.verified_type = verified_type;
	}

	public int getAnswer_count() {
		return answer_count;
	}

	public void setAnswer_count(int answer_count) {
		this.answer_count = answer_count;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public int getEmpiric() {
		return empiric;
	}

	public void setEmpiric(int empiric) {
		this.empiric = empiric;
	}

	public String getHash_id() {
		return hash_id;
	}

	public void setHash_id(String hash_id) {
		this.hash_id = hash_id;
	}

	public int getReg_platform() {
		return reg_platform;
	}

	public void setReg_platform(int reg_platform) {
		this.reg_platform = reg_platform;
	}

	/**
	 * Returns the stored text unchanged; nothing in this class combines it with salt.
	 */
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getAgree_count() {
		return agree_count;
	}

	public void setAgree_count(int agree_count) {
		this.agree_count = agree_count;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public int getCity_id() {
		return city_id;
	}

	public void setCity_id(int city_id) {
		this.city_id = city_id;
	}

	public String getAvatar_file() {
		return avatar_file;
	}

	public void setAvatar_file(String avatar_file) {
		this.avatar_file = avatar_file;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getVerified_status() {
		return verified_status;
	}

	public void setVerified_status(int verified_status) {
		this.verified_status = verified_status;
	}

	public int getCreated_at() {
		return created_at;
	}

	public void setCreated_at(int created_at) {
		this.created_at = created_at;
	}

	public int getChannel_sub_type() {
		return channel_sub_type;
	}

	public void setChannel_sub_type(int channel_sub_type) {
		this.channel_sub_type = channel_sub_type;
	}

	public String getGold() {
		return gold;
	}

	public void setGold(String gold) {
		this.gold = gold;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getAvatar_file_big() {
		return avatar_file_big;
	}

	public void setAvatar_file_big(String avatar_file_big) {
		this.avatar_file_big = avatar_file_big;
	}

	public int getLast_ip() {
		return last_ip;
	}

	public void setLast_ip(int last_ip) {
		this.last_ip = last_ip;
	}

	public int getUser_type() {
		return user_type;
	}

	public void setUser_type(int user_type) {
		this.user_type = user_type;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getProvince_id() {
		return province_id;
	}

	public void setProvince_id(int province_id) {
		this.province_id = province_id;
	}

	public int getReg_time() {
		return reg_time;
	}

	public void setReg_time(int reg_time) {
		this.reg_time = reg_time;
	}

	public String getAvatar_file_small() {
		return avatar_file_small;
	}

	public void setAvatar_file_small(String avatar_file_small) {
		this.avatar_file_small = avatar_file_small;
	}

	public int getDeleted_at() {
		return deleted_at;
	}

	public void setDeleted_at(int deleted_at) {
		this.deleted_at = deleted_at;
	}

	public int getReg_ip() {
		return reg_ip;
	}

	public void setReg_ip(int reg_ip) {
		this.reg_ip = reg_ip;
	}

	public String getVerified_message() {
		return verified_message;
	}

	public void setVerified_message(String verified_message) {
		this.verified_message = verified_message;
	}

	public int getChannel_type() {
		return channel_type;
	}

	public void setChannel_type(int channel_type) {
		this.channel_type = channel_type;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getLast_login() {
		return last_login;
	}

	public void setLast_login(int last_login) {
		this.last_login = last_login;
	}

	public int getPoint() {
		return point;
	}

	public void setPoint(int point) {
		this.point = point;
	}

	public int getClass_id() {
		return class_id;
	}

	public void setClass_id(int class_id) {
		this.class_id = class_id;
	}

	/**
	 * This may return null, so callers should test for null before using the result as a boolean
	 * condition.
	 */
	public Boolean getIs_show() {
		return is_show;
	}

	public void setIs_show(Boolean is_show) {
		this.is_show = is_show;
	}

	/**
	 * updated_at, created_at and deleted_at each hold whatever int they were given; no code here
	 * orders or validates them against each other.
	 */
	public int getUpdated_at() {
		return updated_at;
	}

	public void setUpdated_at(int updated_at) {
		this.updated_at = updated_at;
	}

	public int getBcb_id() {
		return bcb_id;
	}

	public void setBcb_id(int bcb_id) {
		this.bcb_id = bcb_id;
	}

	/**
	 * email is null until set, and this class does not check its format.
	 */
	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public int getReal_city_id() {
		return real_city_id;
	}

	public void setReal_city_id(int real_city_id) {
		this.real_city_id = real_city_id;
	}

	public int getQuestion_count() {
		return question_count;
	}

	public void setQuestion_count(int question_count) {
		this.question_count = question_count;
	}

	public String getSalt() {
		return salt;
	}

	public void setSalt(String salt) {
		this.salt = salt;
	}

	/**
	 * mobile is a String, so any leading zeros or a plus sign are kept exactly as given.
	 */
	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

}
