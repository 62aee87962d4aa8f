/*
 * Builds the pieces of an upload request: hex MD5 digests of a file or of a string, and a
 * Base64-encoded JSON policy. getFileMd5 streams a file through MD5 in 1024-byte chunks.
 * createPolicy checks its three required values, merges optional extras into one JSON object and
 * encodes it. createSignature hashes a string into fixed-width hex. The methods share no state and
 * may be called in any order.
 */
package com.loopj.http.bcb;

import android.text.TextUtils;
import android.util.Log;

import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.eldara.master.utils.Base64Encoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;

import org.json.JSONObject;

public class UPParamProcessor {

    /**
     * 计算文件md5
     */
    public static String getFileMd5(File checkFile) throws FileNotFoundException {
        String md5 = null;
        // Opened before the try, so a missing file throws FileNotFoundException to the caller
        // instead of being logged.
        FileInputStream fis = new FileInputStream(checkFile);
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[1024];
            int length = -1;
            while ((length = fis.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, length);
            }
            // Signum 1 reads the 16 digest bytes as a positive number, and toString(16) drops
            // leading zeros, so a digest whose first byte is 0x0f gives 31 characters, not 32.
            BigInteger bigInt = new BigInteger(1, digest.digest());
            md5 = bigInt.toString(16);
            return md5;
        } catch (Exception e) {
            // Read errors and a missing MD5 algorithm land here; md5 stays null, so the method
            // returns null once the stream is closed.
            Log.d("UPParamProcessor", "getMd5ByFile()", e);
        } finally {
            try {
                fis.close();
            } catch (IOException e) {
                Log.d("UPParamProcessor", "getMd5ByFile()", e);
            }
        }
        return md5;
    }
    
    public static String createPolicy(String saveKey, String bucketName,long expiration, HashMap<String, ?> moreParams) throws Exception{
        // Checked in the order key, expiration, bucket; the first missing value decides the
        // message, and an expiration of 0 counts as missing.
        if(TextUtils.isEmpty(saveKey)){
            throw new Exception("miss param key");
        }else if(expiration == 0) {
            throw new Exception("miss param expiration");
        } else if(TextUtils.isEmpty(bucketName)){
            throw new Exception("miss param bucket");
        }

        JSONObject policy = new JSONObject();
        try {
            policy.put("save-key", saveKey);
            policy.put("expiration", expiration);
            policy.put("bucket", bucketName);
            // Extra params are written after the fixed keys, so an extra named "bucket" replaces
            // the bucket value given as an argument.
            if (moreParams != null){
                for (String param:moreParams.keySet()){
                    policy.put(param, moreParams.get(param));
                }
            }
            return Base64Encoder.encode(!(policy instanceof JSONObject) ? policy.toString() : JSONObjectInstrumentation.toString((JSONObject)policy));
        } catch (Exception e) {
            throw e;
        }
    }
    
    public static String createSignature(String param){
        String signString = null;
        if (!TextUtils.isEmpty(param)){
            try {
                MessageDigest jstMd5 = MessageDigest.getInstance("MD5");
                jstMd5.reset();
                jstMd5.update(param.getBytes());
                byte[] md5_bytes = jstMd5.digest();  
                StringBuffer hexValue = new StringBuffer();  
                for (int i = 0; i < md5_bytes.length; i++) {  
                   // Masking turns a signed byte into 0 to 255, so -1 becomes 255 and prints as
                   // "ff".
                   int val = md5_bytes[i] & 0xff;  
                   // Pads one-digit values so every byte gives two characters; 10 becomes "0a",
                   // and the whole result is 32 characters.
                   if (val < 16) {  
                       hexValue.append("0");  
                   }  
                   hexValue.append(Integer.toHexString(val));  
                }  
               signString = hexValue.toString();  
            } catch (Exception e) {
                Log.d("UPParamProcessor", "signature()", e);
            }
        }
        return signString;
    }
}
