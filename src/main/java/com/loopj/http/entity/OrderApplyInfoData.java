package com.loopj.http.entity;

import java.io.Serializable;

/**
 * What an offline service asks of the mechanic who applies for it.
 */
public class OrderApplyInfoData extends BaseEntity {
    private OrderApplyInfo result;

    public OrderApplyInfo getResult() { return result; }

    public static class OrderApplyInfo implements Serializable {
        private String desc;

        public String getDesc() { return desc; }
    }
}
