/*
 * An entity whose result is a single Master object, stored and returned as is with no checks.
 */
package com.loopj.http.entity;

import com.loopj.http.data.Master;

public class MasterInfo extends BaseEntity{

    private Master result;

    public Master getResult() {
        return result;
    }

    public void setResult(Master result) {
        this.result = result;
    }
}
