/*
 * Holds one page of questions: the QuestionBean list plus count and paging fields, each behind a
 * plain getter and setter.
 */
package com.loopj.http.entity;

import java.io.Serializable;
import java.util.List;

public class QuestionListBeanResponse implements Serializable {
    private static final long serialVersionUID = 355701846909443346L;
    /**
     * Null until set; unlike the lists inside QuestionBean, there is no empty default.
     */
    private List<QuestionBean> data;
    /**
     * count and bestcount are Strings here, while QuestionBean keeps totalCount and bestCount as
     * ints, so callers must parse before comparing.
     */
    private String count;
    private String bestcount;
    /**
     * A String defaulting to empty here, but an int in QuestionBean.
     */
    private String next_max = "";
    /**
     * Both default to 0 when unset.
     */
    private int answer_permission, has_next;

    public List<QuestionBean> getData() {
        return data;
    }

    public void setData(List<QuestionBean> data) {
        this.data = data;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getBestcount() {
        return bestcount;
    }

    public void setBestcount(String bestcount) {
        this.bestcount = bestcount;
    }

    public String getNext_max() {
        return next_max;
    }

    public void setNext_max(String next_max) {
        this.next_max = next_max;
    }

    public int getHas_next() {
        return has_next;
    }

    public void setHas_next(int has_next) {
        this.has_next = has_next;
    }

    public int getAnswer_permission() {
        return answer_permission;
    }

    public void setAnswer_permission(int answer_permission) {
        this.answer_permission = answer_permission;
    }
}
