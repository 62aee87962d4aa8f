package com.eldara.master.common;

import android.annotation.SuppressLint;

import java.util.regex.Pattern;

@SuppressLint("all")
public class PhoneValidator {
	
    
    public static final boolean isValidPhone(String v) {
    	
    	if(v.length() != 11)
    		return false;
        		
        return PhoneValidator.matchesPattern(v,"^1[0-9]{10}$");
    }
    
    private final static boolean matchesPattern(final String p,final String v) {
        return !StringUtils.isEmpty(p) && !StringUtils.isEmpty(v) && Pattern.compile(v).matcher(p).matches();
    }

}
