/*
 * Holds a single ReportCarInfo in result with a plain getter and setter; result is null until set.
 */
package com.loopj.http.entity;

public class ReportCarInfoEntity extends BaseEntity {

    private static final long serialVersionUID = 4110671776806793020L;

    private ReportCarInfo result;

    public ReportCarInfo getResult() {
        return result;
    }

    public void setResult(ReportCarInfo result) {
        this.result = result;
    }
}
