/*
 * Receives either a tagged HTTP response with headers or a failure status.
 */
package com.eldara.master.utils;

import org.apache.http.Header;

public interface HttpCallback {
    public void onResponse(String result, String tag, Header[] headers);

    public void onFailure(int statusCode, String httpBody);
}
