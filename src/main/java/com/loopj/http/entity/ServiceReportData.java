package com.loopj.http.entity;

import java.io.Serializable;

/**
 * One entry of a service report. pic is either one image path or a list of paths.
 */
public class ServiceReportData implements Serializable {
    private int id;
    private String content;
    private Object pic;

    public int getId() { return id; }

    public String getContent() { return content; }

    public Object getPic() { return pic; }
}
