package com.loopj.http.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Button texts of the order detail screen, per order kind.
 */
public class OrderDetailBtn implements Serializable {
    private List<String> install;
    private List<String> check;

    public List<String> getInstall() { return install; }

    public List<String> getCheck() { return check; }
}
