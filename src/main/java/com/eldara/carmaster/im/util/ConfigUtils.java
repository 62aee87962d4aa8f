/*
 * Loads a Config object stored in shared preferences as a Base64 string of Java-serialized bytes.
 * It keeps the result in a static field after the first successful load. A failed or empty load
 * leaves the field null, so the next call reads preferences again.
 */
package com.eldara.carmaster.im.util;

import android.content.Context;
import android.util.Base64;

import com.eldara.log.BcbLogger;
import com.loopj.http.entity.Config;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;

public class ConfigUtils {
	private static Config config;
	public static Config getConfig(Context ctx) {
		if(config == null) {
			try {
				config = (Config) getConfig("config", ctx);
			} catch(Exception e) {
				BcbLogger.debug("", e);
			}
		}
		return config;
	}
	/**获取参数
	 */
	public static Object getConfig(String key,Context context)throws Exception
	{
		Object object=null;
		String code=SharedPreferencesUtils.getParam(context, key, "").toString();
		// A missing or empty preference entry returns null instead of reaching the decoder.
		if(code.length()<=0){
		return null;
		}
		 byte[] base64Bytes = Base64.decode(code.toString().getBytes(), Base64.DEFAULT);
	      ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
	      ObjectInputStream ois = new ObjectInputStream(bais);
	      object=ois.readObject();
	      ois.close();
	  
		return object;

	}

}
