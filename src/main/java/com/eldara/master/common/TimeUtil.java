package com.eldara.master.common;

import android.annotation.SuppressLint;

import com.eldara.log.BcbLogger;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("all")
public class TimeUtil {
	/**
	 * Parse a specify time value to second time ;
	 * @param time
	 * @return
	 */
	public static long parseToSeconds(String time){
	    long value=0;
	    try {
			value=new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time).getTime()/1000;
		} catch (ParseException e) {
			BcbLogger.error("", e);
		}
	    return value;
	}
	/**
	 * Get the current date value string;
	 * @return
	 */
	public static String currentTimeString(){
		final SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm:ss");
		java.util.Date date=new Date();
		formatter.format(date);
		return formatter.format(date);
	}
	
	
	/**
	 * Format a time as yyyy-MM-dd HH:mm:ss;
	 * @param time unit seconds
	 * @return
	 */
	public static String formatTimestamp(Long time){
		Timestamp time2=new Timestamp(time*1000);
		SimpleDateFormat sd=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String s=sd.format(Long.valueOf(time2.getTime()));
		return s;
	}
	
}
