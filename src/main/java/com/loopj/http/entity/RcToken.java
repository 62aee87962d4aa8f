package com.loopj.http.entity;

import java.io.Serializable;

/**
 * Answer of im/gettoken: result.token connects the user to the IM server.
 */
public class RcToken extends BaseEntity {
    private Result result;

    public Result getResult() { return result; }

    public static class Result implements Serializable {
        private String token;

        public String getToken() { return token; }
    }
}
