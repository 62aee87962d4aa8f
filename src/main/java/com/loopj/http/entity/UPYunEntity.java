package com.loopj.http.entity;

/**
 * Upload answer of UPYun: code 200 on success, url is the stored path.
 */
public class UPYunEntity extends BaseEntity {
    private String url;

    public String getUrl() { return url; }
}
