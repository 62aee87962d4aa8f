/*
 * Holds an int timestamp, a StatusResultData result and a list behind plain getters and setters;
 * the references start null and the timestamp starts at 0.
 */
package com.loopj.http.entity;

import java.util.List;

public class SettingsData extends BaseEntity {
    private static final long serialVersionUID = 2268093074149827665L;
    private int timestamp;
    private StatusResultData result;
    /**
     * A raw List, so its elements come back as Object and callers must cast them.
     */
    private List wealths;

    public int getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public StatusResultData getResult() {
        return result;
    }

    public void setResult(StatusResultData result) {
        this.result = result;
    }

    public List getWealths() {
        return wealths;
    }

    public void setWealths(List wealths) {
        this.wealths = wealths;
    }
}
