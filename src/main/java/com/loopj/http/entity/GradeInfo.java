/*
 * Read-only pair of strings, name and icon, with no setters.
 */
package com.loopj.http.entity;

import java.io.Serializable;

/**
 * Mechanic grade badge.
 */
public class GradeInfo implements Serializable {
    private String name;
    private String icon;

    public String getName() { return name; }

    public String getIcon() { return icon; }
}
