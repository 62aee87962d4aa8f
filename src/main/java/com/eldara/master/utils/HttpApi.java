/*
 * Sends signed GET and POST requests and image uploads through an asynchronous HTTP client, and
 * passes each JSON reply to an HttpCallback with the caller's request code. get and post share one
 * sequence: cancel what this instance still has pending, fill in uid, add location, device,
 * channel, source and a fresh nonce, sign the map and store the signature as token. They then send
 * on a new client that carries the login cookie and the authuser header. Each instance keeps one
 * client, while all instances share the cookie.
 */
package com.eldara.master.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.eldara.carmaster.im.util.ImageProcessor;
import com.eldara.log.BcbLogger;
import com.eldara.master.MasterApplication;
import com.eldara.master.common.SignUtils;
import com.eldara.master.model.UserBean;
import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.http.bcb.CMBaseSender;
import com.loopj.http.bcb.UPParamProcessor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class HttpApi{
    private AsyncHttpClient client = null;
    private SyncHttpClient syncClient = null;
    /**
     * Static, so every instance sends the same login cookie.
     */
    private static String auth = null;

    /**
     * Keeps the login cookie; every later request carries it.
     */
    public static void setAuth(String cookie){
        auth = cookie;
    }

    public HttpApi(){

    }

    public void get(String requestCode, String url, HashMap<String, String> params, HttpCallback callback){

        if(client != null)
            client.cancelAllRequests(true);


        // uid is filled only when the caller left it empty and the app holds a logged-in uid. It
        // takes the stored user's uid, or an empty string when no user is stored. The caller's map
        // is changed in place.
        if(TextUtils.isEmpty(params.get("uid")) && !TextUtils.isEmpty(MasterApplication.uid)){
            UserBean user = MasterApplication.getUser(MasterApplication.getInstance());
            if(user != null) {
                params.put("uid", user.getUid());
            }
            else {
                params.put("uid", "");
            }
        }

        params.put("lng", MasterApplication.lng);
        params.put("lat", MasterApplication.lat);
        params.put("imei", MasterApplication.imei);
        params.put("channel", MasterApplication.channel);
        params.put("source", "android");
        // The nonce goes in before signing, so the signature covers it. token is added afterwards,
        // so the map that is signed never contains the token itself.
        params.put("nonce_str", CMBaseSender.newNonce());

		/*生成签名*/
        String token = SignUtils.buildSign(params);
        params.put("token", token);

        RequestParams requestParams = new RequestParams(params);

        client = new AsyncHttpClient();
        client.setTimeout(15000);
        if(auth != null)
            client.addHeader("Cookie", auth);
        if(!MasterApplication.uid.equals("")){
            client.addHeader("authuser", MasterApplication.uid);
        }

        if(MasterApplication.useHttps && !url.contains("https")){
            url = url.replace("http","https");
        }

        client.get(url, requestParams,new JsonResponseHandler(callback,requestCode));
    }

    public void post(String requestCode, String url, HashMap<String, String> params, HttpCallback callback){

        if(client != null)
            client.cancelAllRequests(true);


        if(TextUtils.isEmpty(params.get("uid")) && !TextUtils.isEmpty(MasterApplication.uid)){
            UserBean user = MasterApplication.getUser(MasterApplication.getInstance());
            if(user != null) {
                params.put("uid", user.getUid());
            }
            else {
                params.put("uid", "");
            }
        }

        params.put("lng", MasterApplication.lng);
        params.put("lat", MasterApplication.lat);
        params.put("imei", MasterApplication.imei);
        params.put("channel", MasterApplication.channel);
        params.put("source", "android");
        params.put("nonce_str", CMBaseSender.newNonce());
		/*生成签名*/
        
        String token = SignUtils.buildSign(params);
        params.put("token", token);

        RequestParams requestParams = new RequestParams(params);

        client = new AsyncHttpClient();
        client.setTimeout(15000);
        if(auth != null)
            client.addHeader("Cookie", auth);
        if(MasterApplication.useHttps && !url.contains("https")){
            url = url.replace("http","https");
        }
        if(!MasterApplication.uid.equals("")){
            client.addHeader("authuser", MasterApplication.uid);
        }
        client.post(url, requestParams,new JsonResponseHandler(callback,requestCode));

    }

    public void uploadImage(String requestCode,String filePath, HttpCallback callback){
        if(client != null)
            client.cancelAllRequests(true);

        // The expiration is in Unix seconds, 50000 s (about 13.9 hours) from now, and goes into
        // the upload policy.
        long expiration = System.currentTimeMillis()/1000 + 50000;
        client = new AsyncHttpClient();
        client.setTimeout(15000);

        RequestParams requestParams = null;
        try {
            String tmpPath = ImageProcessor.createSpecSizeImg(filePath,MasterApplication.getInstance());
            if(!TextUtils.isEmpty(tmpPath))
                filePath = tmpPath;

            File file = new File(filePath);
            String fileMd5 = fileMd5(file);
            // Appending the current milliseconds gives repeated uploads of the same file different
            // keys. The key is then split into two folder levels: a hash starting abcd with time
            // 1234 gives ab/cd/abcd…1234.jpg. The policy receives the key with a leading
            // separator.
            fileMd5 = fileMd5+System.currentTimeMillis();
            fileMd5 = fileMd5.substring(0,2)+File.separator+fileMd5.substring(2,4)+File.separator+fileMd5+".jpg";
            HashMap<String, Object> paramsMap = new HashMap<>();
            String policy = UPParamProcessor.createPolicy( File.separator+fileMd5,"dashi-img",expiration, paramsMap);
            String signature = UPParamProcessor.createSignature(policy + "&YOUR_UPYUN_FORM_API_SECRET");

            requestParams = new RequestParams();
            requestParams.put("policy", policy);
            requestParams.put("signature", signature);
            requestParams.put("file", file);

        }catch (Exception e){
            BcbLogger.debug("", e);
            // Any failure while preparing is reported through the same handler with status 0 and
            // null headers. The callback's onFailure therefore runs at once on the calling thread,
            // and no upload is sent.
            new JsonResponseHandler(callback,requestCode).onFailure(0, null, e, (JSONObject) null);
            return;
        }
        client.post("https://v0.api.upyun.com/dashi-img/", requestParams,new JsonResponseHandler(callback,requestCode));
    }

    /**
     * Cancels pending requests of this instance only. Passing true lets requests that are already
     * running be interrupted.
     */
    public void cancel(){
        if(client != null)
            client.cancelAllRequests(true);
    }

    public class JsonResponseHandler extends JsonHttpResponseHandler{
        
        private HttpCallback callback = null;
        private String requestCode = null;

        public JsonResponseHandler(HttpCallback httpCallback, String code){
        	
            super();
            
            this.callback = httpCallback;
            this.requestCode = code;
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

            try {
                // The reply is turned back into a string for the callback, or null when no JSON
                // object arrived. Exceptions thrown by the callback are logged instead of being
                // passed into the HTTP library.
                callback.onResponse(response instanceof JSONObject ? JSONObjectInstrumentation.toString((JSONObject)response) : null,requestCode, headers);
            } catch (Throwable e) {
                BcbLogger.debug("", e);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

            try {
                callback.onFailure(statusCode,requestCode);
            } catch (Throwable e) {
                BcbLogger.debug("", e);
            }
        }
    }

    /**
     * Maps the whole file read-only and returns its MD5 as lowercase hex. BigInteger drops leading
     * zeros, so a digest whose first byte is 0x0a yields 31 characters starting with a. A file
     * that cannot be opened throws FileNotFoundException. Any later failure is logged and null is
     * returned.
     */
    public static String fileMd5(File file) throws FileNotFoundException {
        String value = null;
        FileInputStream in = new FileInputStream(file);
        try {
            MappedByteBuffer byteBuffer = in.getChannel().map(
                    FileChannel.MapMode.READ_ONLY, 0, file.length());
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(byteBuffer);
            BigInteger bi = new BigInteger(1, md5.digest());
            value = bi.toString(16);
        } catch (Exception e) {
            BcbLogger.debug("", e);
        } finally {
            if (null != in) {
                try {
                    in.close();
                } catch (IOException e) {
                    BcbLogger.debug("", e);
                }
            }
        }
        return value;
    }
}
