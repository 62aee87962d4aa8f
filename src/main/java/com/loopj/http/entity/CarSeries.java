/*
 * Read-only car series: the cname string plus the CarBrand it belongs to.
 */
package com.loopj.http.entity;

import java.io.Serializable;

public class CarSeries implements Serializable {
    private String cname;
    private CarBrand brand;

    public String getCname() { return cname; }

    public CarBrand getBrand() { return brand; }
}
