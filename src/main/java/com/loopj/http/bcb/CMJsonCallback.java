package com.loopj.http.bcb;

import org.apache.http.Header;

/**
 * Result of a CMHttpSender request. tag is the CMRequestType tag; entity is the response parsed
 * into the CMRequestType entity class.
 */
public interface CMJsonCallback {

    void onSuccess(String tag, Object entity, Header[] headers);

    void onFail(String tag, int statusCode, String message, Header[] headers);
}
