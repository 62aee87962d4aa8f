package com.loopj.http.entity;

import java.io.Serializable;

/**
 * Answer to a sent chat message; result.id is the server message id.
 */
public class SendResult extends BaseEntity {
    private BackEntity result;

    public BackEntity getResult() { return result; }

    public static class BackEntity implements Serializable {
        private String id;

        public String getId() { return id; }
    }
}
