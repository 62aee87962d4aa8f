/*
 * Builds a request signature from a parameter map. Empty values are set aside, and the rest are
 * concatenated in sorted key order. The concatenation is hashed, hex-expanded and hashed again
 * with a key prefix. The caller's map is changed in place: it gains a uid and loses its empty
 * entries.
 */
package com.eldara.master.common;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.eldara.log.BcbLogger;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@SuppressLint("all")
public class SignUtils {
    public static String buildSign(Map<String, String> params) {
        
        final String SEC_KEY = "YOUR_SIGN_KEY";

        // 如果Sign中没有uid或uid值为空时，设置默认值
        if (!params.containsKey("uid")) {
            // The map must allow puts and removals, since both the uid default and the removals
            // below write to it; after this step uid always joins the concatenation.
            params.put("uid", "0");
        } else if (TextUtils.isEmpty(params.get("uid"))) {
            params.put("uid", "0");
        }

        // 参数按key排序，移除值为空的key
        Object[] keys = (Object[]) params.keySet().toArray();
        // Only values are joined, in key order and without separators: {b=2, a=1, uid=""} gives
        // uid "0" and the string "120".
        Arrays.sort(keys);
        List<String> list = new ArrayList();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < keys.length; i++) {
            String key = (String) keys[i];
            if (TextUtils.isEmpty(params.get(key)))
                list.add(key);
            else {
                sb.append(params.get(key));
            }
        }
        try {
            // Empty keys are removed only after the loop, so the returned sign and the caller's
            // map both leave them out.
            if (!list.isEmpty()) {
                for (String key : list) {
                    params.remove(key);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String result = "";
        try {
            result = HashUtils.md5Hex(sb.toString().getBytes("UTF-8")).toLowerCase();
            // stringToHex replaces each character of the digest by its hex code, doubling the
            // length for hex-digit input.
            result = stringToHex(result);
            result = new HashUtils().hash(SEC_KEY + result).toLowerCase();
        } catch (UnsupportedEncodingException e) {
            BcbLogger.debug("", e);
        }

        // computed for comparison only; the returned sign comes from the block above
        try {
            String md5Result = md5(sb.toString().getBytes("UTF-8")).toLowerCase();
            md5Result = stringToHex(md5Result);
            md5((SEC_KEY + md5Result).getBytes("UTF-8")).toLowerCase();
        } catch (UnsupportedEncodingException e) {
            BcbLogger.debug("", e);
        }

        return result;
    }

    /**
     * Returns null if the MD5 digest cannot be created.
     */
    public static String md5(byte[] data) {
        java.security.MessageDigest md;
        String hash = null;
        try {
            md = java.security.MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(data);
            hash = bytesToHex(digest);
        } catch (Exception e) {
            BcbLogger.debug("", e);
        }
        return hash;
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuffer md5str = new StringBuffer();
        int digital;
        for (int i = 0; i < bytes.length; i++) {
            // A negative byte is shifted by 256 into 0..255, and values below 16 get a leading
            // zero, so each byte gives two digits: -1 becomes "ff" and 5 becomes "05".
            digital = bytes[i];

            if (digital < 0) {
                digital += 256;
            }
            if (digital < 16) {
                md5str.append("0");
            }
            md5str.append(Integer.toHexString(digital));
        }
        return md5str.toString();
    }

    public static String stringToHex(String hex) {
        String str = "";
        for (int i = 0; i < hex.length(); i++) {
            char ch = (char) hex.charAt(i);
            // Each character's code is written in hex without padding; for example, "a1" becomes
            // "6131".
            String s4 = Integer.toHexString(ch);
            str += s4;
        }
        return str;
    }
}
