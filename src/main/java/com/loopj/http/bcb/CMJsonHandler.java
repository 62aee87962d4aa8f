/*
 * Turns an asynchronous HTTP response into an entity of the class given to the constructor and
 * sends every outcome to one of two abstract hooks. A successful body is decoded with the
 * handler's charset and parsed with a shared Gson instance. A parse exception or an HTTP failure
 * both go to onFailureToSub with the status code.
 */
package com.loopj.http.bcb;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 * Parses the response body with Gson into the given class.
 */
public abstract class CMJsonHandler extends AsyncHttpResponseHandler {
    private static final Gson GSON = new Gson();
    private final Class<?> entityClass;

    public CMJsonHandler(Class<?> entityClass) {
        this.entityClass = entityClass;
    }

    public abstract void onSuccessToSub(Object response, Header[] headers);

    public abstract void onFailureToSub(int statusCode, Throwable error, Header[] headers);

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        Object entity;
        try {
            // If the body does not fit entityClass, Gson throws and the catch sends that exception
            // to the failure hook with the success code, for example 200.
            entity = GSON.fromJson(new String(responseBody, getCharset()), entityClass);
        } catch (Exception e) {
            onFailureToSub(statusCode, e, headers);
            return;
        }
        onSuccessToSub(entity, headers);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        onFailureToSub(statusCode, error, headers);
    }
}
