/*
 * Wraps a single Config in result, on top of whatever BaseEntity carries.
 */
package com.loopj.http.entity;

public class ConfigResponseEntity extends BaseEntity {

    private static final long serialVersionUID = -1063808018661648800L;
    private Config result;

    public Config getResult() {
        return result;
    }

    public void setResult(Config result) {
        this.result = result;
    }

}
