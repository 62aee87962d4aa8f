/*
 * Holds a UserAccountInfoResult in result with a plain getter and setter; it is null until
 * setResult is called.
 */
package com.loopj.http.entity;

public class UserAccountInfoData extends BaseEntity {

    private static final long serialVersionUID = 2509388645490064686L;

    private UserAccountInfoResult result;
    public UserAccountInfoResult getResult() {
        return result;
    }

    public void setResult(UserAccountInfoResult result) {
        this.result = result;
    }

}
