/*
 * Holds a list of ServiceReportEntity in result with plain accessors; the list is null, not empty,
 * until set, and setResult keeps the given reference.
 */
package com.loopj.http.entity;

import java.util.List;

public class ServiceReportListEntity extends BaseEntity {
    private static final long serialVersionUID = -8201380212751087085L;
    private List<ServiceReportEntity> result;

    public List<ServiceReportEntity> getResult() {
        return result;
    }

    public void setResult(List<ServiceReportEntity> result) {
        this.result = result;
    }
}
