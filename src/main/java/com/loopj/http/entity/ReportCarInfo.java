/*
 * The plate is split into plate_area and plate, with vin kept apart. All three are strings
 * returned as stored.
 */
package com.loopj.http.entity;

import java.io.Serializable;

/**
 * Plate and VIN of the customer's car.
 */
public class ReportCarInfo implements Serializable {
    private String plate_area;
    private String plate;
    private String vin;

    public String getPlate_area() { return plate_area; }

    public String getPlate() { return plate; }

    public String getVin() { return vin; }
}
