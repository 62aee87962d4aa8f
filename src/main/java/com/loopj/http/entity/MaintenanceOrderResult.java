/*
 * Holds one page of maintenance order records together with the paging values returned beside
 * them. Every accessor reads or writes one field as is, and nothing is checked or derived.
 */
package com.loopj.http.entity;

import java.io.Serializable;
import java.util.List;

public class MaintenanceOrderResult implements Serializable{

    /**
     * A fixed version id keeps Java serialization of this class stable when compatible changes are
     * made to it.
     */
    private static final long serialVersionUID = -2013222271255174872L;
    /**
     * Null until set; getList returns this same list, so a caller's edits show up in this object.
     */
    private List<MaintenanceOrderData> list;
    private int has_next;
    private int next_max;
    private String limit;

    public List<MaintenanceOrderData> getList() {
        return list;
    }

    public void setList(List<MaintenanceOrderData> list) {
        this.list = list;
    }

    public int getHas_next() {
        return has_next;
    }

    public void setHas_next(int has_next) {
        this.has_next = has_next;
    }

    public int getNext_max() {
        return next_max;
    }

    public void setNext_max(int next_max) {
        this.next_max = next_max;
    }

    public String getLimit() {
        return limit;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }
}
