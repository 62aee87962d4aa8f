/*
 * Holds a QuestionListBeanResponse in a result field that stays null until set, with a plain
 * getter and setter.
 */
package com.loopj.http.entity;

public class QuestionListBeanRequest extends BaseEntity {
    private static final long serialVersionUID = 1287806388117678372L;
    private QuestionListBeanResponse result;

    public QuestionListBeanResponse getResult() {
        return result;
    }

    public void setResult(QuestionListBeanResponse result) {
        this.result = result;
    }

}
