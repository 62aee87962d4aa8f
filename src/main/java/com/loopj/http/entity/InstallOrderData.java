/*
 * Serializable record holding ids, contact text, step numbers, timestamps and nested user, car,
 * type and tips objects. Every field has a getter and a setter. The three timestamps each have an
 * extra int setter overload beside the long one. No method does more than store or return a value.
 */
package com.loopj.http.entity;

import java.io.Serializable;

public class InstallOrderData implements Serializable {

	/**
	 * Fixed stream version: compatible field changes still read older serialized copies, while
	 * changing the number makes them throw InvalidClassException.
	 */
	private static final long serialVersionUID = 5291763460536490996L;
	private int id;
	private String name;
	private int series_id;
	private String address;
	/**
	 * Times are longs, but each also has an int setter; both overloads store the same value, with
	 * the int widened.
	 */
	private long service_time;
	private String phone;
	private String order_id;
	private String desc_step; // 预约工单步骤描述
	private String desc_type; // 预约类型描述
	private int step;
	private int substep;
	private String substep_des;
	private String reason;
	private String remark;
	private long created_at;
	private long deleted_at;
	private int cancel_apply;
	private int report_count;
	/**
	 * Nested objects must themselves be Serializable, or writing an InstallOrderData throws
	 * NotSerializableException.
	 */
	private UserBean user;
	private InstallOrderType type_s;
	private ReportCarInfo car;
	private int is_completed;
	private String uid;
	/**
	 * Money is kept as text, so any arithmetic needs the caller to parse it first.
	 */
	private String money;
	private TipsInfo tips;
	private String product_url;
	private String consume_code;
	private int need_consume;
	
	
	
	public int getNeed_consume() {
		return need_consume;
	}
	public void setNeed_consume(int need_consume) {
		this.need_consume = need_consume;
	}
	public String getConsume_code() {
		return consume_code;
	}
	public void setConsume_code(String consume_code) {
		this.consume_code = consume_code;
	}
	public String getProduct_url() {
		return product_url;
	}
	public void setProduct_url(String product_url) {
		this.product_url = product_url;
	}
	public TipsInfo getTips() {
		return tips;
	}
	public void setTips(TipsInfo tips) {
		this.tips = tips;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getMoney() {
		return money;
	}
	public void setMoney(String money) {
		this.money = money;
	}
	public int getIs_completed() {
		return is_completed;
	}
	public void setIs_completed(int is_completed) {
		this.is_completed = is_completed;
	}
	/**
	 * Takes a long; an int argument such as 1500000000 picks the int overload further down
	 * instead, since an exact match wins over widening, and both store the same value.
	 */
	public void setService_time(long service_time) {
		this.service_time = service_time;
	}
	public void setCreated_at(long created_at) {
		this.created_at = created_at;
	}
	public void setDeleted_at(long deleted_at) {
		this.deleted_at = deleted_at;
	}
	public InstallOrderType getType_s() {
		return type_s;
	}
	public void setType_s(InstallOrderType type_s) {
		this.type_s = type_s;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public long getService_time() {
		return service_time;
	}
	/**
	 * Int overload: the value widens to long, so timestamps beyond 2147483647 can only be passed
	 * through the long version.
	 */
	public void setService_time(int service_time) {
		this.service_time = service_time;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getOrder_id() {
		return order_id;
	}
	public void setOrder_id(String orderId) {
		this.order_id = orderId;
	}
	public String getDesc_step() {
		return desc_step;
	}
	public void setDesc_step(String descStep) {
		this.desc_step = descStep;
	}
	public String getDesc_type() {
		return desc_type;
	}
	public void setDesc_type(String descType) {
		this.desc_type = descType;
	}
	public int getStep() {
		return step;
	}
	public void setStep(int step) {
		this.step = step;
	}
	public String getReason() {
		return reason;
	}
	public void setReason(String reason) {
		this.reason = reason;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public long getCreated_at() {
		return created_at;
	}
	/**
	 * Same int-to-long widening as the int setService_time overload.
	 */
	public void setCreated_at(int created_at) {
		this.created_at = created_at;
	}
	public int getSeries_id() {
		return series_id;
	}
	public void setSeries_id(int series_id) {
		this.series_id = series_id;
	}
	public int getReport_count() {
		return report_count;
	}
	public void setReport_count(int report_count) {
		this.report_count = report_count;
	}
	public int getSubstep() {
		return substep;
	}
	public void setSubstep(int substep) {
		this.substep = substep;
	}
	public String getSubstep_des() {
		return substep_des;
	}
	public void setSubstep_des(String substep_des) {
		this.substep_des = substep_des;
	}
	public int getCancel_apply() {
		return cancel_apply;
	}
	public void setCancel_apply(int cancel_apply) {
		this.cancel_apply = cancel_apply;
	}
	public long getDeleted_at() {
		return deleted_at;
	}
	/**
	 * Same widening; setDeleted_at(long) above handles values too large for an int.
	 */
	public void setDeleted_at(int deleted_at) {
		this.deleted_at = deleted_at;
	}
	public UserBean getUser() {
		return user;
	}
	public void setUser(UserBean user) {
		this.user = user;
	}
	public ReportCarInfo getCar() {
		return car;
	}
	public void setCar(ReportCarInfo car) {
		this.car = car;
	}
	
	
	

}
