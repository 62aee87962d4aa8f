/*
 * Wrapper whose data field holds an InstallOrderData; it does not extend BaseEntity.
 */
package com.loopj.http.entity;

import java.io.Serializable;

public class InstallOrderDetailResult implements Serializable {
    private InstallOrderData data;

    public InstallOrderData getData() { return data; }
}
