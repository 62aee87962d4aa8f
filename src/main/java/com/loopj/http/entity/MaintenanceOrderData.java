/*
 * Serializable record holding order text fields, user, shop and subscription objects, lists of
 * sub-orders and reports, and long timestamps. Each field has one getter and one setter that store
 * or return it directly, with no checks or conversions. Unlike InstallOrderData, step here is a
 * String.
 */
package com.loopj.http.entity;

import java.io.Serializable;
import java.util.List;

public class MaintenanceOrderData implements Serializable{

	/**
	 * Fixed stream version; changing it makes previously serialized copies fail to load with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 5064618614968112681L;
	private int id;
    private String order_sn;
    private String problem;
    private String mechanic_uid;
    private String uid;
    /**
     * Times are longs here, while MaintenanceOrderList keeps its times as ints, so copying one
     * into the other needs an explicit cast that truncates values above 2147483647.
     */
    private long service_time;
    private String status_text;
    private long created_at;
    private String link;
    private MaintenanceOrderUserData user;
    /**
     * Lists are stored and returned by reference and are null until set; their elements must be
     * Serializable for the whole record to serialize.
     */
    private List<MaintenanceOrderList> orders;
    private MaintenanceOrderServerShop shop;
    private int service_mode;
    private List<ServiceReportEntity> reports;
    private String step;
    private MaintenanceOrderSubscribe subscribe_mechanic;
    private int report_count;
    /**
     * Kept as a String rather than a number or boolean, so callers compare its text.
     */
    private String service_completed;
    
    
    
    public String getService_completed() {
		return service_completed;
	}

	public void setService_completed(String service_completed) {
		this.service_completed = service_completed;
	}

	public String getStep() {
		return step;
	}

	public void setStep(String step) {
		this.step = step;
	}

	public int getReport_count() {
		return report_count;
	}

	public void setReport_count(int report_count) {
		this.report_count = report_count;
	}

	public MaintenanceOrderSubscribe getSubscribe_mechanic() {
		return subscribe_mechanic;
	}

	public void setSubscribe_mechanic(MaintenanceOrderSubscribe subscribe_mechanic) {
		this.subscribe_mechanic = subscribe_mechanic;
	}

	/**
	 * Returns the stored list itself, so adding or removing reports through it changes this
	 * record.
	 */
	public List<ServiceReportEntity> getReports() {
		return reports;
	}

	public void setReports(List<ServiceReportEntity> reports) {
		this.reports = reports;
	}

	public int getService_mode() {
		return service_mode;
	}

	public void setService_mode(int service_mode) {
		this.service_mode = service_mode;
	}

	public MaintenanceOrderServerShop getShop() {
		return shop;
	}

	public void setShop(MaintenanceOrderServerShop shop) {
		this.shop = shop;
	}

	public long getCreated_at() {
		return created_at;
	}

	public void setCreated_at(long created_at) {
		this.created_at = created_at;
	}

	public String getStatus_text() {
		return status_text;
	}

	public void setStatus_text(String status_text) {
		this.status_text = status_text;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public long getService_time() {
		return service_time;
	}

	public void setService_time(long service_time) {
		this.service_time = service_time;
	}

	public List<MaintenanceOrderList> getOrders() {
		return orders;
	}

	public void setOrders(List<MaintenanceOrderList> orders) {
		this.orders = orders;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getOrder_sn() {
		return order_sn;
	}

	public void setOrder_sn(String order_sn) {
		this.order_sn = order_sn;
	}

	public String getProblem() {
		return problem;
	}

	public void setProblem(String problem) {
		this.problem = problem;
	}

	public String getMechanic_uid() {
		return mechanic_uid;
	}

	public void setMechanic_uid(String mechanic_uid) {
		this.mechanic_uid = mechanic_uid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public MaintenanceOrderUserData getUser() {
		return user;
	}

	public void setUser(MaintenanceOrderUserData user) {
		this.user = user;
	}

   


}
