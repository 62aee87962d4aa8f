/*
 * Response type whose result is a RobbedOrderResult page of taken orders.
 */
package com.loopj.http.entity;

public class RobbedOrderEntity extends BaseEntity {
    private RobbedOrderResult result;

    public RobbedOrderResult getResult() { return result; }
}
