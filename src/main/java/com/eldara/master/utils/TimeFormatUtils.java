package com.eldara.master.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Display texts for server timestamps. Callers pass either milliseconds or seconds (add_time is
 * passed both ways), so a value below 10^11, a date before 1973 in milliseconds, is read as
 * seconds.
 */
public class TimeFormatUtils {

	private static long toMillis(long time) {
		return time < 100000000000L ? time * 1000 : time;
	}

	private static String format(String pattern, long time) {
		return new SimpleDateFormat(pattern).format(new Date(toMillis(time)));
	}

	/** For example "2017-07-14". NoticeAdapter compares these texts to group notices by day. */
	public static String formatDate(long time) {
		return format("yyyy-MM-dd", time);
	}

	/** For example "2017-07-14 10:40". */
	public static String formatTime(long time) {
		return format("yyyy-MM-dd HH:mm", time);
	}

	/** For example "07-14 10:40". */
	public static String formatShortDateTime(long time) {
		return format("MM-dd HH:mm", time);
	}

	public static String relativeTimeFromSeconds(Long seconds) {
		return timeAgo(seconds * 1000);
	}

	/**
	 * "刚刚" under a minute ago, then minutes, hours and days ago up to a month, and the date
	 * after that.
	 */
	public static String timeAgo(long time) {
		long minutes = (System.currentTimeMillis() - toMillis(time)) / 60000;
		if (minutes < 1) {
			return "刚刚";
		} else if (minutes < 60) {
			return minutes + "分钟前";
		} else if (minutes < 24 * 60) {
			return minutes / 60 + "小时前";
		} else if (minutes < 30 * 24 * 60) {
			return minutes / (24 * 60) + "天前";
		}
		return formatDate(time);
	}
}
