/*
 * Read-only shop of a maintenance order: a name and a map_url string.
 */
package com.loopj.http.entity;

import java.io.Serializable;

public class MaintenanceOrderServerShop implements Serializable {
    private String name;
    private String map_url;

    public String getName() { return name; }

    public String getMap_url() { return map_url; }
}
