package com.loopj.http.entity;

import java.io.Serializable;

/**
 * A text with an optional link.
 */
public class TipsInfo implements Serializable {
    private String text;
    private String url;

    public String getText() { return text; }

    public String getUrl() { return url; }
}
