/*
 * Plain mutable holder filled through setters rather than by a parser: a series id and name, its
 * brand's id, name and URL, and a list of CarType models.
 */
package com.loopj.http.entity;

import java.util.ArrayList;

/**
 * A car series (or a brand heading) in the series picker.
 */
public class CarSize {
    /**
     * Every field starts null and stays null until its setter runs; no setter checks or copies its
     * argument.
     */
    private String id;
    private String name;
    private String brandId;
    private String brandName;
    private String brandUrl;
    private ArrayList<CarType> carTypes;

    public String getId() { return id; }

    public void setId(String id) { this.id = id; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getBrandId() { return brandId; }

    public void setBrandId(String brandId) { this.brandId = brandId; }

    public String getBrandName() { return brandName; }

    public void setBrandName(String brandName) { this.brandName = brandName; }

    public String getBrandUrl() { return brandUrl; }

    public void setBrandUrl(String brandUrl) { this.brandUrl = brandUrl; }

    public void setCarTypes(ArrayList<CarType> carTypes) { this.carTypes = carTypes; }
}
