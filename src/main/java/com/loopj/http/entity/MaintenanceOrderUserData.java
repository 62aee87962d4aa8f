/*
 * Read-only user of a maintenance order, keeping only a name.
 */
package com.loopj.http.entity;

import java.io.Serializable;

public class MaintenanceOrderUserData implements Serializable {
    private String name;

    public String getName() { return name; }
}
