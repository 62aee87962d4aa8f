/*
 * Read-only order state: status, is_completed and pay_status are int codes, while service_charge
 * is a string, so the amount needs parsing before arithmetic.
 */
package com.loopj.http.entity;

import java.io.Serializable;

public class MaintenanceOrderSubscribe implements Serializable {
    private int status;
    private int is_completed;
    private int pay_status;
    private String service_charge;

    public int getStatus() { return status; }

    public int getIs_completed() { return is_completed; }

    public int getPay_status() { return pay_status; }

    public String getService_charge() { return service_charge; }
}
