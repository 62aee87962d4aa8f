/*
 * Answer whose result is a list of OrderResult items.
 */
package com.loopj.http.entity;

import java.util.List;

public class InstallServerData extends BaseEntity {
    private List<OrderResult> result;

    public List<OrderResult> getResult() { return result; }
}
