/*
 * Mutable model filled only through setters, with brand and series fields copied onto each entry
 * so a model carries its brand and series itself. The same class serves both a model-year group
 * and a single model.
 */
package com.loopj.http.entity;

import java.util.ArrayList;

/**
 * A car model of a series, or a model-year group holding models in types.
 */
public class CarType {
    private String id;
    private String name;
    private String year;
    private String type;
    private String engine_displacement;
    private String brandId;
    private String brandName;
    private String brandUrl;
    private String seriesId;
    private String seriesName;
    private String carUrl;
    /**
     * Children of the same class: a group keeps its models here, while a single model leaves it
     * null unless setTypes is called, so nesting can go to any depth.
     */
    private ArrayList<CarType> types;

    public void setId(String id) { this.id = id; }

    public void setName(String name) { this.name = name; }

    public void setYear(String year) { this.year = year; }

    public void setType(String type) { this.type = type; }

    public void setEngine_displacement(String engine_displacement) { this.engine_displacement = engine_displacement; }

    public void setBrandId(String brandId) { this.brandId = brandId; }

    public void setBrandName(String brandName) { this.brandName = brandName; }

    public void setBrandUrl(String brandUrl) { this.brandUrl = brandUrl; }

    public void setSeriesId(String seriesId) { this.seriesId = seriesId; }

    public void setSeriesName(String seriesName) { this.seriesName = seriesName; }

    public void setCarUrl(String carUrl) { this.carUrl = carUrl; }

    public void setTypes(ArrayList<CarType> types) { this.types = types; }
}
