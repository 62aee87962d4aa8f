package com.loopj.http.entity;

/**
 * An order the mechanic has taken: an install order with the customer's avatar and the order
 * type.
 */
public class RobbedOrderData extends InstallOrderData {
    private String avatar_file;
    private int type;

    public String getAvatar_file() { return avatar_file; }

    public int getType() { return type; }
}
