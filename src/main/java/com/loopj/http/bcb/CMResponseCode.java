package com.loopj.http.bcb;

/**
 * The code field of a backend response.
 */
public enum CMResponseCode {
    PROCESS_SUCCESS(0);

    private final int code;

    CMResponseCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
