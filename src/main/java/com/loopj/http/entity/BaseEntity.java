package com.loopj.http.entity;

import java.io.Serializable;

/**
 * Common part of every backend response: code 0 means success, message describes a failure.
 */
public class BaseEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    private int code;
    private String message;

    public int getCode() { return code; }

    public String getMessage() { return message; }
}
