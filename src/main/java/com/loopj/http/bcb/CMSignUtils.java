/*
 * Builds request signatures from string parameter maps and merges JSON arrays. Each of the three
 * signing methods first sets uid to "0" when it is missing or empty. It then joins the non-empty
 * values in sorted key order and removes the empty-valued keys from the caller's map. Finally it
 * hashes twice through HashUtils: the md5Hex digest of the joined values is re-encoded by
 * toHexString, prefixed with either the caller's token or SECRECT_KEY, and hashed again.
 */
package com.loopj.http.bcb;

import android.text.TextUtils;

import com.eldara.master.common.HashUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class CMSignUtils {

	/**
	 * 请求的APIVersion
	 */
	private static final String API_VERSION = "1.2";
	
	/**
	 * 请求的密钥
	 */
	private static final String SECRECT_KEY = "YOUR_SECRET_KEY";
	
	
	/**
	 * 请求结合token进行签名
	 * @param paramsMap
	 * @param token
	 * @return
	 */
	public static String signWithToken(Map<String, String> paramsMap, String token) {

		// A missing or empty uid becomes "0", so uid always takes part in the signature. The map
		// passed in is modified in place.
		if (paramsMap.containsKey("uid")) {
			if (TextUtils.isEmpty(paramsMap.get("uid"))) {
				paramsMap.put("uid", "0");
			}
		} else {
			paramsMap.put("uid", "0");
		}


		Object[] keys = paramsMap.keySet().toArray();
		// Keys are sorted in natural String order, and only values are appended, with no keys or
		// separators. Example: {b=2, a=1, c=""} gains uid=0, sorts to a, b, c, uid, skips c and
		// yields "120".
		Arrays.sort(keys);
		StringBuffer paramsSB = new StringBuffer();
		List<String> removeList = new ArrayList<String>();
		for (int i = 0; i < keys.length; i++) {
			String key = (String) keys[i];
			if (TextUtils.isEmpty(paramsMap.get(key))) {
				removeList.add(key);
				continue;
			}
			paramsSB.append(paramsMap.get(key));
		}

		String paramStr = paramsSB.toString();

		try {
			// Empty-valued keys are dropped from the caller's map after the string is built, so
			// the map then holds exactly the entries that were signed.
			if (!removeList.isEmpty()) {
				for (String key : removeList) {
					paramsMap.remove(key);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		String sign = "";
		try {
			// toHexString expands each character of the lowercased digest to its hex code, so "a0"
			// becomes "6130". That result is prefixed with the token and hashed again.
			sign = toHexString(HashUtils.md5Hex(paramStr.getBytes("UTF-8"))
					.toLowerCase());

			sign = new HashUtils().hash(token + sign).toLowerCase();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return sign;
	}
	
	

	/**
	 * 通过参数生成H5页面签名
	 * @param paramMap
	 * @return
	 */
	public static String signH5Params(Map<String, String> paramMap) {
		// Only this variant checks for a null map, returning null. sign and signWithToken use the
		// map without a check.
		if (paramMap == null) {
			return null;
		}
		if (paramMap.containsKey("uid")) {
			if (TextUtils.isEmpty(paramMap.get("uid"))) {
				paramMap.put("uid", "0");
			}
		} else {
			paramMap.put("uid", "0");
		}

		Object[] keys = paramMap.keySet().toArray();
		Arrays.sort(keys);
		StringBuffer paramsSB = new StringBuffer();
		List<String> removeList = new ArrayList<String>();
		for (int i = 0; i < keys.length; i++) {
			String key = (String) keys[i];
			if (TextUtils.isEmpty(paramMap.get(key))) {
				removeList.add(key);
				continue;
			}
			paramsSB.append(paramMap.get(key));
		}

		String paramStr = paramsSB.toString();

		try {
			if (!removeList.isEmpty()) {
				for (String key : removeList) {
					paramMap.remove(key);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		String sign = "";
		try {
			sign = toHexString(HashUtils.md5Hex(paramStr.getBytes("UTF-8"))
					.toLowerCase());

			sign = new HashUtils().hash(SECRECT_KEY + sign).toLowerCase();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sign;
	}
	
	/**
	 * Follows the same steps as signH5Params with SECRECT_KEY as the prefix, but a null map throws
	 * instead of returning null.
	 */
	public static String sign(Map<String, String> paramsMap){
		if (paramsMap.containsKey("uid")) {
            if (TextUtils.isEmpty(paramsMap.get("uid"))) {
                paramsMap.put("uid", "0");
            }
        } else {
            paramsMap.put("uid", "0");
        }
        Object[] keys = paramsMap.keySet().toArray();
        Arrays.sort(keys);
        StringBuffer paramsSB = new StringBuffer();
        List<String> removeList = new ArrayList<String>();
        for (int i = 0; i < keys.length; i++) {
            String key = (String) keys[i];
            if (TextUtils.isEmpty(paramsMap.get(key))) {
                removeList.add(key);
                continue;
            }
            paramsSB.append(paramsMap.get(key));
        }

        String paramStr = paramsSB.toString();

        try {
            if (!removeList.isEmpty()) {
                for (String key : removeList) {
                    paramsMap.remove(key);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String sign = "";
        try {
            sign = CMSignUtils.toHexString(HashUtils.md5Hex(paramStr.getBytes("UTF-8")).toLowerCase());

            sign = new HashUtils().hash(SECRECT_KEY + sign).toLowerCase();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return sign;
	}

	/**
	 * Each char becomes Integer.toHexString of its code, with no zero padding. '0' is 48 and gives
	 * "30", and 'f' is 102 and gives "66", so a lowercase hex string doubles in length.
	 */
	public static String toHexString(String str) {
		// 逐个字符转为16进制并拼接
		String result = "";
		for (int i = 0; i < str.length(); i++) {
			result += Integer.toHexString(str.charAt(i));
		}
		return result;
	}
	
	
	 /**
	  * Copies the elements of every argument, in order, into a new array without changing the
	  * inputs. With no arguments it returns an empty array.
	  */
	 public static JSONArray concatArray(JSONArray... arrs) throws JSONException {  
         JSONArray result = new JSONArray();  
         for (JSONArray arr : arrs) {  
             for (int i = 0; i < arr.length(); i++) {  
                 result.put(arr.get(i));  
             }  
         }  
         return result;  
     }  
   
     public static JSONArray concatArrayUseRoot(JSONArray... arrs) throws JSONException {  
         // Appends into the first array itself and returns that same instance, so the first
         // argument is mutated. Calling with no arguments throws ArrayIndexOutOfBoundsException.
         JSONArray result = arrs[0];  
         for (int i = 1; i < arrs.length; i++) {  
             JSONArray arr = arrs[i];  
             for (int j = 0; j < arr.length(); j++) {  
                 result.put(arr.get(j));  
             }  
         }  
         return result;  
     }  

    public static void main(String[] args) {
    	
        
        
    }

}
