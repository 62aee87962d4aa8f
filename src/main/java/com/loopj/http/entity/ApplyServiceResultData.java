/*
 * Gson-mapped answer whose result holds two strings, status_text and desc, next to BaseEntity's
 * code and message; result stays null if the JSON has none.
 */
package com.loopj.http.entity;

import java.io.Serializable;

/**
 * Where an application for an offline service stands.
 */
public class ApplyServiceResultData extends BaseEntity {
    private ApplyServiceResult result;

    public ApplyServiceResult getResult() { return result; }

    public static class ApplyServiceResult implements Serializable {
        private String status_text;
        private String desc;

        public String getStatus_text() { return status_text; }

        public String getDesc() { return desc; }
    }
}
