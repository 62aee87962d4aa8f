/*
 * Keeps two separate strings, text1 and text2, each returned unchanged by its getter.
 */
package com.loopj.http.entity;

import java.io.Serializable;

/**
 * Two lines of configured text.
 */
public class Register_success implements Serializable {
    private String text1;
    private String text2;

    public String getText1() { return text1; }

    public String getText2() { return text2; }
}
