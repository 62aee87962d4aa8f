/*
 * result holds a list of instruction strings and a Mechanic whose only field is respond_time, kept
 * as a string. MasterVerifyInfo is nested in this class too but declares no fields.
 */
package com.loopj.http.entity;

import java.io.Serializable;
import java.util.List;

public class TelCslDetail extends BaseEntity {
    private TelCslDtlResult result;

    public TelCslDtlResult getResult() { return result; }

    public static class TelCslDtlResult implements Serializable {
        private List<String> instructions;
        private Mechanic mechanic;

        public List<String> getInstructions() { return instructions; }

        public Mechanic getMechanic() { return mechanic; }
    }

    public static class Mechanic implements Serializable {
        private String respond_time;

        public String getRespond_time() { return respond_time; }
    }

    public static class MasterVerifyInfo implements Serializable {
    }
}
