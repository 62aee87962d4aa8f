/*
 * Configuration answer whose result holds one question string, beside BaseEntity's code and
 * message.
 */
package com.loopj.http.entity;

import java.io.Serializable;

public class ClientConfig extends BaseEntity {
    private ConfigResult result;

    public ConfigResult getResult() { return result; }

    public static class ConfigResult implements Serializable {
        private String question;

        public String getQuestion() { return question; }
    }
}
