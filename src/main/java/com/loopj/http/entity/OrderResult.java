/*
 * One order row: an int id and a separate String order_id, a type code with its display text,
 * customer name, address, car text, reason, money, distance, a creation time, the customer as a
 * UserBean and an optional TipsInfo. All fields are read-only through getters, and no code here
 * assigns them.
 */
package com.loopj.http.entity;

import java.io.Serializable;

/**
 * An install order waiting to be taken. car is a text description here.
 */
public class OrderResult implements Serializable {
    /**
     * There are two identifiers: this int id and the String order_id below. Each getter returns
     * its own field as stored, and neither is derived from the other.
     */
    private int id;
    private String order_id;
    private int type;
    private String type_desc;
    private String name;
    private String address;
    private String car;
    private String reason;
    /**
     * money and distance are strings, so any sum, comparison or sort has to parse them first.
     */
    private String money;
    private String distance;
    private long created_at;
    private UserBean user;
    private TipsInfo tips;

    public int getId() { return id; }

    public String getOrder_id() { return order_id; }

    public int getType() { return type; }

    public String getType_desc() { return type_desc; }

    public String getName() { return name; }

    public String getAddress() { return address; }

    public String getCar() { return car; }

    public String getReason() { return reason; }

    public String getMoney() { return money; }

    public String getDistance() { return distance; }

    public long getCreated_at() { return created_at; }

    public UserBean getUser() { return user; }

    public TipsInfo getTips() { return tips; }
}
