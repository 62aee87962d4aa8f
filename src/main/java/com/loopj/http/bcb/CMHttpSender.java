/*
 * Sends API requests described by a CMRequestType through one shared AsyncHttpClient and hands the
 * responses to an ExtralCallback. The callback is built from the type's entity class, its tag and
 * the caller's callback. Most request methods follow one order: add common parameters from the
 * base sender, then set an "authuser" header when a uid is present, then call HEAD + "api6.1/" +
 * type URL. The "UseHead" variants leave out the version segment. The Context constructor may
 * switch the static HEAD to https from a serialized Config kept in SharedPreferences, which
 * affects every instance. The two upload methods build a content-hash path, policy and signature
 * and post the file straight to the type's URL.
 */
package com.loopj.http.bcb;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.http.entity.Config;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.util.HashMap;

public class CMHttpSender extends CMBaseSender {

  /**
   * Name of the private SharedPreferences file whose "config" entry holds the Base64 text of a
   * serialized Config; HEAD below is the base URL every non-upload request is built on.
   */
  private static final String FILE_NAME = "share_bcb";
  //正式
  private static String HEAD = "http://api.service.example/";

  public CMHttpSender() {
    mClient = new AsyncHttpClient();
    try {
    	// Uses the platform's default agent string from the http.agent system property; a null or
    	// empty value adds no header, and any exception is swallowed so construction cannot fail
    	// here.
    	String userAgent = System.getProperty("http.agent"); 
    	if(!TextUtils.isEmpty(userAgent)){
    		mClient.addHeader("User-Agent", userAgent);
    	}
    }catch(Exception e){
    }
  }

  public CMHttpSender(Context mCtx) {
    mClient = new AsyncHttpClient();
    mClient.addHeader("HTTP", "1.1");
    this.mCtx = mCtx;
    try {
      // HEAD is static: only switch the scheme once
      if (use_Https() && !HEAD.startsWith("https"))
        HEAD = HEAD.replace("http", "https");
    } catch (Exception e) {
    }
    
    try {
    	String userAgent = System.getProperty("http.agent"); 
    	if(!TextUtils.isEmpty(userAgent)){
    		mClient.addHeader("User-Agent", userAgent);
    	}
    }catch(Exception e){
    }
  }

  /**
   * Returns false when no config string is stored; otherwise the deserialized object is cast to
   * Config, so a stored object of another type throws and the constructor keeps plain http.
   */
  private boolean use_Https() throws Exception {
    SharedPreferences preferences = mCtx.getSharedPreferences(FILE_NAME,
        Context.MODE_PRIVATE);
    String config = preferences.getString("config", "");
    Object config_obj;
    if (TextUtils.isEmpty(config)) {
      return false;
    } else {
      config_obj = getConfig(config);
      Config conf = (Config) config_obj;
      return conf.isUse_https();
    }

  }

  /**
   * Decodes the Base64 text to bytes and reads exactly one Java-serialized object from them; it
   * needs mCtx only through its caller, not here.
   */
  private Object getConfig(String encode) throws Exception {

    if (encode.length() <= 0)
      return null;
    byte[] bytes = Base64.decode(encode.toString().getBytes(), Base64.DEFAULT);
    ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
    ObjectInputStream ois = new ObjectInputStream(bais);
    Object obj = ois.readObject();
    ois.close();
    return obj;  
    
  }

  /**
   * Delegates using the Context stored by the constructor.
   */
  @Override
  public synchronized void get(final CMRequestType type,
      HashMap<String, String> params, CMJsonCallback callback)
      throws Exception {
    get(mCtx, type, params, callback);
  }

  @Override
  public synchronized void get(Context context, final CMRequestType type,
      HashMap<String, String> params, CMJsonCallback callback)
      throws Exception {
    // Runs before the uid lookup, so the map read below already holds whatever the common
    // parameters add.
    this.addPublicParam(params);
    String uid = params.get("uid");
    // An absent uid or the value "0" sends no authuser header, e.g. uid "1234" adds authuser: 1234
    // to the shared client.
    if (uid != null && !"0".equals(uid))
      mClient.addHeader("authuser", uid);
    mClient.get(context, HEAD + "api6.1/" + type.getUrl(),
        new RequestParams(params), new ExtralCallback(type.getEntityCls(), type
            .getTag(), callback, true));
  }

  /**
   * Uses a fresh SyncHttpClient for each call, so the request runs on the calling thread and the
   * header set here never reaches mClient; this client gets no User-Agent header.
   */
  public synchronized void getWithSync(final Context context,
	      final CMRequestType type, HashMap<String, String> params, CMJsonCallback callback)
	      throws Exception {
	    this.addPublicParam(params);
	    String uid = params.get("uid");
	    SyncHttpClient client = new SyncHttpClient();
	    if (uid != null && !"0".equals(uid))
	      client.addHeader("authuser", uid);
	    client.get(context, HEAD + "api6.1/" + type.getUrl(),
	        new RequestParams(params), new ExtralCallback(type.getEntityCls(), type
	            .getTag(), callback, true));
	  }

  /**
   * Same flow as get, but common parameters come with the OAuth token and ExtralCallback receives
   * false instead of true.
   */
  @Override
  public synchronized void getWithToken(Context context,
      final CMRequestType type, HashMap<String, String> params,
      String oAuthToken, CMJsonCallback callback) throws Exception {
    this.addPublicParamWithToken(params, oAuthToken);
    String uid = params.get("uid");
    if (uid != null && !"0".equals(uid))
      mClient.addHeader("authuser", uid);
    mClient.get(context, HEAD + "api6.1/" + type.getUrl(),
        new RequestParams(params), new ExtralCallback(type.getEntityCls(), type
            .getTag(), callback, false));
  }

  @Override
  public synchronized void post(CMRequestType type,
      HashMap<String, String> params, CMJsonCallback callback) throws Exception {
    post(mCtx, type, params, callback);
  }

  @Override
  public synchronized void post(Context context, CMRequestType type,
      HashMap<String, String> params, CMJsonCallback callback)
      throws Exception {
    this.addPublicParam(params);
    String uid = params.get("uid");
    if (uid != null && !"0".equals(uid))
      mClient.addHeader("authuser", uid);
    mClient.post(context, HEAD + "api6.1/" + type.getUrl(),
        new RequestParams(params), new ExtralCallback(type.getEntityCls(), type
            .getTag(), callback, true));
  }

  @Override
  public void postWithToken(Context context, CMRequestType type,
      HashMap<String, String> params, String oAuthToken, CMJsonCallback callback)
      throws Exception {
    this.addPublicParamWithToken(params, oAuthToken);
    String uid = params.get("uid");
    if (uid != null && !"0".equals(uid))
      mClient.addHeader("authuser", uid);
    mClient.post(context, HEAD + "api6.1/" + type.getUrl(),
        new RequestParams(params), new ExtralCallback(type.getEntityCls(), type
            .getTag(), callback, false));
  }

  @Override
  public synchronized void cancelAll() {
    // Passing true lets running requests be interrupted as well as queued ones being dropped.
    mClient.cancelAllRequests(true);
    mCtx = null;
  }

  @Override
  public void postVoiceToUpy(Context context, CMRequestType type,
      String fileUrl, CMJsonCallback cb) throws Exception {
    File file = new File(fileUrl);
    if (!file.exists())
      throw new Exception("file in path does not exist!");
    // Expiry in Unix seconds, 50000 s (about 13.9 hours) after now, e.g. now 1000 s gives 51000.
    long currentTime = System.currentTimeMillis() / 1000 + 50000;
    String md5 = UPParamProcessor.getFileMd5(file);
    // Splits the hex digest into two directory levels, e.g. digest "ab12cd…" gives
    // "/ab/12/ab12cd….mp3"; identical audio content always maps to the same path.
    String pathString = File.separator + md5.substring(0, 2) + File.separator
        + md5.substring(2, 4) + File.separator + md5 + ".mp3";
    HashMap<String, String> paramsMap = new HashMap<String, String>();
    String policy = UPParamProcessor.createPolicy(pathString, "your-audio-bucket",
        currentTime, paramsMap);
    // Signs the policy text joined by "&" to the bucket secret.
    String signature = UPParamProcessor.createSignature(policy
        + "&AUDIO_BUCKET_SECRET_PLACEHOLDER");// 密钥
    RequestParams rp = new RequestParams();
    rp.put("policy", policy);
    rp.put("signature", signature);
    rp.put("file", file);
    // Posts to the type's URL as given, without HEAD, common parameters or an authuser header.
    mClient.post(context, type.getUrl(), rp, new ExtralCallback(type
        .getEntityCls(), type.getTag(), cb, false));
  }

  @Override
  public void postImgToUpy(Context context, CMRequestType type, String fileUrl,
      CMJsonCallback cb) throws Exception {
    File file = new File(fileUrl);
    if (!file.exists())
      throw new Exception("file in path does not exist!");
    long currentTime = System.currentTimeMillis() / 1000 + 50000;
    String md5 = UPParamProcessor.getFileMd5(file);
    // Appending the millisecond clock makes each upload of the same image land on a new path,
    // while the two directory levels still come from the digest's first four hex characters.
    md5 += System.currentTimeMillis();
    String pathString = File.separator + md5.substring(0, 2) + File.separator
        + md5.substring(2, 4) + File.separator + md5 + ".jpg";
    HashMap<String, String> paramsMap = new HashMap<String, String>();
    String policy = UPParamProcessor.createPolicy(pathString, "your-image-bucket",
        currentTime, paramsMap);
    // Same signing scheme as the audio upload, with the image bucket's secret.
    String signature = UPParamProcessor.createSignature(policy
        + "&IMAGE_BUCKET_SECRET_PLACEHOLDER");// 密钥
    RequestParams rp = new RequestParams();
    rp.put("policy", policy);
    rp.put("signature", signature);
    rp.put("file", file);
    // Like the audio upload, this goes straight to the type's URL with only policy, signature and
    // file as fields.
    mClient.post(context, type.getUrl(), rp, new ExtralCallback(type
        .getEntityCls(), type.getTag(), cb, false));
  }

  @Override
  public void getWithTokenOnUI(Context context, CMRequestType type,
      HashMap<String, String> params, String oAuthToken, CMJsonCallback cb)
      throws Exception {
    // Matches getWithToken except that ExtralCallback receives true.
    this.addPublicParamWithToken(params, oAuthToken);// 加入公共参数
    String uid = params.get("uid");
    if (uid != null && !"0".equals(uid))
      mClient.addHeader("authuser", uid);
    mClient.get(context, HEAD + "api6.1/" + type.getUrl(),
        new RequestParams(params), new ExtralCallback(type.getEntityCls(), type
            .getTag(), cb, true));
  }

  @Override
  public void getUseHeadWithTokenOnUI(Context context, CMRequestType type,
      HashMap<String, String> params, String oAuthToken, CMJsonCallback cb)
      throws Exception {
    this.addPublicParamWithToken(params, oAuthToken);// 加入公共参数
    String uid = params.get("uid");
    if (uid != null && !"0".equals(uid))
      mClient.addHeader("authuser", uid);
    // Leaves out "api6.1/", so the type's URL is resolved right under HEAD.
    mClient.get(context, HEAD + type.getUrl(), new RequestParams(params),
        new ExtralCallback(type.getEntityCls(), type.getTag(), cb, true));
  }

  @Override
  public void postWithTokenOnUI(Context context, CMRequestType type,
      HashMap<String, String> params, String oAuthToken, CMJsonCallback callback)
      throws Exception {
    this.addPublicParamWithToken(params, oAuthToken);
    String uid = params.get("uid");
    if (uid != null && !"0".equals(uid))
      mClient.addHeader("authuser", uid);
    mClient.post(context, HEAD + "api6.1/" + type.getUrl(),
        new RequestParams(params), new ExtralCallback(type.getEntityCls(), type
            .getTag(), callback, true));
  }

  @Override
  public void postUseHeadWithTokenOnUI(Context context, CMRequestType type,
      HashMap<String, String> params, String oAuthToken, CMJsonCallback callback)
      throws Exception {
    this.addPublicParamWithToken(params, oAuthToken);
    String uid = params.get("uid");
    if (uid != null && !"0".equals(uid))
      mClient.addHeader("authuser", uid);
    // Like the get variant above, the path is HEAD followed directly by the type's URL.
    mClient.post(context, HEAD + type.getUrl(), new RequestParams(params),
        new ExtralCallback(type.getEntityCls(), type.getTag(), callback, true));
  }

  @Override
  public void postFile(Context context, CMRequestType type, String fileKey, File file,
      CMJsonCallback callback) throws Exception {
    // Checked before building the request, so a missing file throws instead of sending an empty
    // upload.
    if (!file.exists())
      throw new Exception("file in path does not exist!");
  
    HashMap<String, String> params = new HashMap<String, String>();
    // The map is empty, so the multipart body carries only the file, always under the part name
    // "file", with no common parameters or authuser header.
    RequestParams rp = new RequestParams(params);
    rp.put("file", file);
    mClient.post(context, HEAD + "api6.1/" + type.getUrl(), rp,
        new ExtralCallback(type.getEntityCls(), type.getTag(), callback, false));
  }




}
