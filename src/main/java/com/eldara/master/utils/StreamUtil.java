package com.eldara.master.utils;

import com.eldara.log.BcbLogger;

import java.io.Closeable;

public class StreamUtil {
	/**
	 * Closes each non-null stream; a failure is logged and the rest are still closed.
	 */
	public static void close(Closeable... streams) {
		for (Closeable stream : streams) {
			if (stream != null) {
				try {
					stream.close();
				} catch (Exception e) {
					BcbLogger.debug("", e);
				}
			}
		}
	}
}
