package com.loopj.http.entity;

import java.io.Serializable;

/**
 * A comment tag given to a user, with how often it was given.
 */
public class CommentTag implements Serializable {
    private String tag;
    private int count;

    public String getTag() { return tag; }

    public int getCount() { return count; }
}
