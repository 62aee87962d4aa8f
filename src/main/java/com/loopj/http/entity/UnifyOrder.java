package com.loopj.http.entity;

import com.b.a.e_2;

import java.io.Serializable;

public class UnifyOrder extends BaseEntity {
    private UnifyOrderResult result;

    public UnifyOrderResult getResult() { return result; }

    /**
     * params holds the pay parameters handed to the pay SDK.
     */
    public static class UnifyOrderResult implements Serializable {
        private e_2 params;

        public e_2 getParams() { return params; }
    }
}
