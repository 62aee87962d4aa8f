/*
 * Payment answer for a question; result carries recharge_id and money, both as strings, beside
 * BaseEntity's code and message.
 */
package com.loopj.http.entity;

import java.io.Serializable;

public class AddQuestionPayResult extends BaseEntity {
    private PayResult result;

    public PayResult getResult() { return result; }

    public static class PayResult implements Serializable {
        private String recharge_id;
        private String money;

        public String getRecharge_id() { return recharge_id; }

        public String getMoney() { return money; }
    }
}
