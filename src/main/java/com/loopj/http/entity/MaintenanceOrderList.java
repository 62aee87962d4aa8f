/*
 * Serializable line item holding prices as strings, numeric ids and flags, int timestamps and one
 * nested MaintenanceOrderService. Every field has a getter and a setter that store or return it
 * unchanged, and nothing here computes or validates.
 */
package com.loopj.http.entity;

import java.io.Serializable;

public class MaintenanceOrderList implements Serializable {
	/**
	 * Fixed stream version; changing it makes already serialized items fail to load with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = -6743692795829032680L;
	/**
	 * Amounts and prices are Strings, so totals need parsing first; a value like "0.10" keeps its
	 * two decimals as text, while 0.1 has no exact double form.
	 */
	private String amount;
    private String service_price;
    private int service_city_id;
    private String service_name;
    /**
     * Times are ints, unlike the long times in MaintenanceOrderData; an int tops out at
     * 2147483647, so larger values cannot be stored here.
     */
    private int created_at;
    private String remark;
    private int deleted_at;
    private String prepayment;
    /**
     * uid is an int here but a String in MaintenanceOrderData, so matching the two needs a
     * conversion.
     */
    private int uid;
    private int updated_at;
    /**
     * Stored as a plain int with no range check; the setter accepts any value.
     */
    private int is_commented;
    private int service_id;
    private String part_price;
    private int subscribe_id;
    private int id;
    private int part_id;
    private String part_name;
    /**
     * Must be Serializable itself, or writing this item throws NotSerializableException.
     */
    private MaintenanceOrderService service;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getService_price() {
        return service_price;
    }

    public void setService_price(String service_price) {
        this.service_price = service_price;
    }

    public int getService_city_id() {
        return service_city_id;
    }

    public void setService_city_id(int service_city_id) {
        this.service_city_id = service_city_id;
    }

    public String getService_name() {
        return service_name;
    }

    public void setService_name(String service_name) {
        this.service_name = service_name;
    }

    public int getCreated_at() {
        return created_at;
    }

    public void setCreated_at(int created_at) {
        this.created_at = created_at;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getDeleted_at() {
        return deleted_at;
    }

    public void setDeleted_at(int deleted_at) {
        this.deleted_at = deleted_at;
    }

    public String getPrepayment() {
        return prepayment;
    }

    public void setPrepayment(String prepayment) {
        this.prepayment = prepayment;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(int updated_at) {
        this.updated_at = updated_at;
    }

    public int getIs_commented() {
        return is_commented;
    }

    public void setIs_commented(int is_commented) {
        this.is_commented = is_commented;
    }

    public int getService_id() {
        return service_id;
    }

    public void setService_id(int service_id) {
        this.service_id = service_id;
    }

    public String getPart_price() {
        return part_price;
    }

    public void setPart_price(String part_price) {
        this.part_price = part_price;
    }

    public int getSubscribe_id() {
        return subscribe_id;
    }

    public void setSubscribe_id(int subscribe_id) {
        this.subscribe_id = subscribe_id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPart_id() {
        return part_id;
    }

    public void setPart_id(int part_id) {
        this.part_id = part_id;
    }

    public String getPart_name() {
        return part_name;
    }

    public void setPart_name(String part_name) {
        this.part_name = part_name;
    }

    /**
     * Returns the stored object itself, so changes made through it show up in this item.
     */
    public MaintenanceOrderService getService() {
        return service;
    }

    public void setService(MaintenanceOrderService service) {
        this.service = service;
    }
}
