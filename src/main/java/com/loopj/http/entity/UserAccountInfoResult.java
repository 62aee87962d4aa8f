/*
 * Holds one user's account figures: an int uid, nine String fields for counts and amounts, and an
 * int withdraw, each behind a plain getter and setter with no checks. The Strings start null and
 * the two ints start at 0.
 */
package com.loopj.http.entity;

import java.io.Serializable;

public class UserAccountInfoResult implements Serializable {

    private static final long serialVersionUID = 3458799248002065736L;

    /**
     * uid is an int here, while QuestionBean stores uid as a String, so comparing the two needs a
     * conversion.
     */
    private int uid;
    /**
     * All nine values are Strings, so any sum or comparison of amounts needs parsing first, and
     * each stays null until set.
     */
    private String bestanswer, //最佳回答次数
            balance,  //余额
            subscribe, //关注
            lock, //小额锁定
            invite,  //邀请
            expense,//支出
            bond, //保证金
            prize,//返现
            coming; //收入
    /**
     * The only money-like field kept as an int, so it reads 0 when unset rather than null.
     */
    private int withdraw;//提现

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getBestanswer() {
        return bestanswer;
    }

    public void setBestanswer(String bestanswer) {
        this.bestanswer = bestanswer;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getSubscribe() {
        return subscribe;
    }

    public void setSubscribe(String subscribe) {
        this.subscribe = subscribe;
    }

    public String getLock() {
        return lock;
    }

    public void setLock(String lock) {
        this.lock = lock;
    }

    public String getInvite() {
        return invite;
    }

    public void setInvite(String invite) {
        this.invite = invite;
    }

    public String getExpense() {
        return expense;
    }

    public void setExpense(String expense) {
        this.expense = expense;
    }

    public String getBond() {
        return bond;
    }

    public void setBond(String bond) {
        this.bond = bond;
    }

    public String getPrize() {
        return prize;
    }

    public void setPrize(String prize) {
        this.prize = prize;
    }

    public String getComing() {
        return coming;
    }

    public void setComing(String coming) {
        this.coming = coming;
    }

    public int getWithdraw() {
        return withdraw;
    }

    public void setWithdraw(int withdraw) {
        this.withdraw = withdraw;
    }
}
