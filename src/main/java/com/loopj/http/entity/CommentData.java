/*
 * Read-only Gson model of one comment: the commenting UserBean, a float star value, the creation
 * time already as text, and the comment body.
 */
package com.loopj.http.entity;

import java.io.Serializable;

/**
 * A comment left by a user.
 */
public class CommentData implements Serializable {
    private UserBean from_user;
    private float star;
    private String created_at_friendly;
    private String content;

    public UserBean getFrom_user() { return from_user; }

    public float getStar() { return star; }

    public String getCreated_at_friendly() { return created_at_friendly; }

    public String getContent() { return content; }
}
