package com.loopj.http.entity;

import java.io.Serializable;
import java.util.List;

/**
 * One report group and its entries.
 */
public class ServiceReportEntity implements Serializable {
    private List<ServiceReportData> items;

    public List<ServiceReportData> getItems() { return items; }
}
