/*
 * Groups a Register_success, an Inviter and an unverify String behind plain getters and setters;
 * all three start null, and each setter stores whatever it is given.
 */
package com.loopj.http.entity;

import java.io.Serializable;

public class Words implements Serializable {
    private static final long serialVersionUID = -7627264564949547913L;
    private Register_success register_success;
    private Inviter inviter;
    private String unverify;

    public String getUnverify() {
        return unverify;
    }

    public void setUnverify(String unverify) {
        this.unverify = unverify;
    }

    public Register_success getRegister_success() {
        return register_success;
    }

    public void setRegister_success(Register_success register_success) {
        this.register_success = register_success;
    }

    public Inviter getInviter() {
        return inviter;
    }

    public void setInviter(Inviter inviter) {
        this.inviter = inviter;
    }
}
