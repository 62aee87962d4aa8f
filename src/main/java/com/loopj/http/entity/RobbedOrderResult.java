/*
 * One page of RobbedOrderData rows with the owner's uid, an int has_more flag and next_max for
 * paging. The flag is named has_more here but has_next in QuestionForList.
 */
package com.loopj.http.entity;

import java.io.Serializable;
import java.util.List;

public class RobbedOrderResult implements Serializable {
    private String uid;
    private List<RobbedOrderData> data;
    private int has_more;
    private int next_max;

    public String getUid() { return uid; }

    public List<RobbedOrderData> getData() { return data; }

    public int getHas_more() { return has_more; }

    public int getNext_max() { return next_max; }
}
