/*
 * Accepts only strings of exactly 11 decimal digits whose first digit is 1.
 */
package com.eldara.master.common;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.util.regex.Pattern;

@SuppressLint("all")
public class PhoneValidator {
	
    
    public static final boolean isValidPhone(String v) {
    	
    	// A null v throws here; wrong lengths are rejected before any regex is compiled.
    	if(v.length() != 11)
    		return false;
        		
        return PhoneValidator.matchesPattern(v,"^1[0-9]{10}$");
    }
    
    private final static boolean matchesPattern(final String p,final String v) {
        // p is the text and v the regex; the pattern is compiled anew on every call.
        return !TextUtils.isEmpty(p) && !TextUtils.isEmpty(v) && Pattern.compile(v).matcher(p).matches();
    }

}
