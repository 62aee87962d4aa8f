/*
 * Base for request senders: it declares the GET, POST, upload and token variants that subclasses
 * implement, and prepares outgoing parameter maps. A static base map set through setPubParams is
 * merged into each request map. A random nonce and a source tag are then added, and the map is
 * signed, with the signature stored under token. ExtralCallback adapts handler results back to a
 * CMJsonCallback, tagged with the request's tag.
 */
package com.loopj.http.bcb;

import android.content.Context;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.security.SecureRandom;
import java.util.HashMap;

import org.apache.http.Header;

public abstract class CMBaseSender {
    /**
     * Shared by all senders and held by reference, so the uid removal in the addPublicParam
     * methods changes the very map the caller handed to setPubParams.
     */
    protected static HashMap<String, String> mBaseParams;
    protected AsyncHttpClient mClient;
    protected Context mCtx;

    public final static String HEAD = "http://api.sample.example/";
    protected final static String VERSION = "api6.1/";// 版本号
    /**
     * Base address for requests: HEAD followed by the API version segment.
     */
    protected final static String HOSTS = HEAD + VERSION;
    public static final boolean isDebug = false;// 是否为开发环境

    private static final String NONCE_CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";
    private static final int NONCE_LENGTH = 10;
    private static final SecureRandom NONCE_RANDOM = new SecureRandom();
    /**
     * Scratch copy of the base map, reused across calls on this instance.
     */
    protected HashMap<String, String> newParams;

    /**
     * Builds a 10-character nonce, each character drawn uniformly by SecureRandom from the 36
     * lowercase letters and digits, giving 36^10 possible values.
     */
    public static String newNonce() {
        StringBuilder sb = new StringBuilder(NONCE_LENGTH);
        for (int i = 0; i < NONCE_LENGTH; i++) {
            sb.append(NONCE_CHARS.charAt(NONCE_RANDOM.nextInt(NONCE_CHARS.length())));
        }
        return sb.toString();
    }

    public abstract void get(Context ctx, CMRequestType type, HashMap<String, String> param, CMJsonCallback callback) throws Exception;

    public abstract void post(Context ctx, CMRequestType type, HashMap<String, String> param, CMJsonCallback callback) throws Exception;

    public abstract void postFile(Context ctx, CMRequestType type, String fileName, File file, CMJsonCallback callback) throws Exception;

    public abstract void get(CMRequestType type, HashMap<String, String> param, CMJsonCallback callback) throws Exception;

    public abstract void post(CMRequestType type, HashMap<String, String> param, CMJsonCallback callback) throws Exception;

    public abstract void getWithToken(Context ctx, CMRequestType type, HashMap<String, String> param, String ticket, CMJsonCallback callback) throws Exception;

    public abstract void postWithToken(Context ctx, CMRequestType type, HashMap<String, String> param, String ticket, CMJsonCallback callback) throws Exception;

    public abstract void postImgToUpy(Context mCtx, CMRequestType requestType, String path, CMJsonCallback jsonCallback) throws Exception;

    public abstract void postVoiceToUpy(Context mCtx, CMRequestType requestType, String recorderFilePath, CMJsonCallback jsonCallback) throws Exception;

    public abstract void getWithTokenOnUI(Context mCtx, CMRequestType requestType, HashMap<String, String> params, String token, CMJsonCallback jsonCallback) throws Exception;

    public abstract void postWithTokenOnUI(Context mCtx, CMRequestType requestType, HashMap<String, String> params, String token, CMJsonCallback jsonCallback) throws Exception;

    public abstract void getUseHeadWithTokenOnUI(Context mCtx, CMRequestType requestType, HashMap<String, String> params, String token, CMJsonCallback jsonCallback) throws Exception;

    public abstract void postUseHeadWithTokenOnUI(Context mCtx, CMRequestType requestType, HashMap<String, String> params, String token, CMJsonCallback jsonCallback) throws Exception;

    public abstract void cancelAll();

    /**
     * Delegates to the library's static helper, which appends params to url as a query string and
     * encodes the url first when shouldEncodeUrl is true.
     */
    public String getUrlWithQueryString(boolean shouldEncodeUrl, String url, RequestParams params) {
        return AsyncHttpClient.getUrlWithQueryString(shouldEncodeUrl, url, params);
    }

    public static void setPubParams(HashMap<String, String> params) {
        mBaseParams = params;
    }

    /**
     * param must be non-null, since entries are written into it directly. Base entries overwrite
     * caller entries of the same name, except uid: a caller uid that is non-empty and not "0" is
     * kept. For example, base {uid=5, city=a} and param {uid=9, city=b} give {uid=9, city=a}, plus
     * nonce_str, source and token.
     */
    protected HashMap<String, String> addPublicParam(HashMap<String, String> param) throws Exception {
        if (mBaseParams != null && mBaseParams.size() > 0) {
            // A uid of "0" or empty counts as absent and is deleted from the shared base map
            // itself, so later calls never see it until setPubParams is called again.
            if ("0".equalsIgnoreCase(mBaseParams.get("uid"))
                    || TextUtils.isEmpty(mBaseParams.get("uid"))) {
                mBaseParams.remove("uid");
            }
            // newParams belongs to the instance and is cleared and refilled on each call, so entries
            // from earlier calls do not carry over.
            if (newParams == null)
                newParams = new HashMap<String, String>();
            newParams.clear();
            newParams.putAll(mBaseParams);
            if (param != null && param.size() > 0
                    && !"0".equalsIgnoreCase(param.get("uid"))
                    && !TextUtils.isEmpty(param.get("uid"))) {
                newParams.remove("uid");
            }
            param.putAll(newParams);
        }
        // nonce_str and source go in before signing so the signer receives them; token is added
        // last and holds the signature result.
        param.put("nonce_str", newNonce());
        param.put("source", "android");
        param.put("token", CMSignUtils.sign(param));
        return param;
    }

    /**
     * Same merge as addPublicParam; only the signing differs, with timestamp passed through to
     * signWithToken.
     */
    protected HashMap<String, String> addPublicParamWithToken(HashMap<String, String> param, String timestamp) throws Exception {
        if (mBaseParams != null && mBaseParams.size() > 0) {
            if ("0".equalsIgnoreCase(mBaseParams.get("uid"))
                    || TextUtils.isEmpty(mBaseParams.get("uid"))) {
                mBaseParams.remove("uid");
            }
            if (newParams == null)
                newParams = new HashMap<String, String>();
            newParams.clear();
            newParams.putAll(mBaseParams);
            if (param != null && param.size() > 0
                    && !"0".equalsIgnoreCase(param.get("uid"))
                    && !TextUtils.isEmpty(param.get("uid"))) {
                newParams.remove("uid");
            }
            param.putAll(newParams);
        }
        param.put("nonce_str", newNonce());
        param.put("source", "android");
        param.put("token", CMSignUtils.signWithToken(param, timestamp));
        return param;
    }

    /**
     * Bridges handler results to a CMJsonCallback, passing along the tag given at construction so
     * that one callback can tell requests apart.
     */
    class ExtralCallback extends CMJsonHandler {
        private CMJsonCallback callback;
        private String tag;

        public ExtralCallback(Class<?> clazz, String tag, CMJsonCallback callback, boolean isOwn) {
            super(clazz);
            this.tag = tag;
            this.callback = callback;

            // Handlers not marked isOwn are switched to asynchronous mode and set to run their
            // result callbacks on the pool thread.
            if (!isOwn) {
                setUseSynchronousMode(false);
                setUsePoolThread(true);
            }
        }

        @Override
        public void onSuccessToSub(Object response, Header[] headers) {
            if (callback != null) {
                // Any throwable raised by the callback is swallowed, so it never propagates back
                // into the handler.
                try {
                    callback.onSuccess(tag, response, headers);
                } catch (Throwable t) {

                }
            }
        }

        @Override
        public void onFailureToSub(int statusCode, Throwable error, Header[] headers) {
            if (callback != null) {
                // Only the error's message text is forwarded, not the Throwable itself.
                try {
                    callback.onFail(tag, statusCode, error.getMessage(), headers);
                } catch (Throwable t) {

                }
            }
        }
    }
}
