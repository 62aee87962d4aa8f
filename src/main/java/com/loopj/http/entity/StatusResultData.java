/*
 * Wraps a Settings object of three switches, enable_notice, enable_specify_ask and enable_answer.
 * All three are ints, so callers compare them numerically rather than treating them as booleans.
 */
package com.loopj.http.entity;

import java.io.Serializable;

public class StatusResultData implements Serializable {
    private Settings settings;

    public Settings getSettings() { return settings; }

    public static class Settings implements Serializable {
        private int enable_notice;
        private int enable_specify_ask;
        private int enable_answer;

        public int getEnable_notice() { return enable_notice; }

        public int getEnable_specify_ask() { return enable_specify_ask; }

        public int getEnable_answer() { return enable_answer; }
    }
}
