package com.eldara.master.common;

import com.eldara.log.BcbLogger;

import java.io.File;
import java.io.IOException;

public class FileHelper {

	/**
	 * True when dir is, or now has been made, a directory with all its parents.
	 */
	public static boolean createDir(File dir) {
		return dir.isDirectory() || dir.mkdirs();
	}

	/**
	 * True when file exists or could be created, its parent directories included.
	 */
	public static boolean createFile(File file) {
		if (file.exists()) {
			return true;
		}
		File parent = file.getParentFile();
		if (parent != null && !createDir(parent)) {
			return false;
		}
		try {
			return file.createNewFile();
		} catch (IOException e) {
			BcbLogger.error("", e);
			return false;
		}
	}

	/**
	 * The last segment of a path, so "a/b/c.txt" gives "c.txt" and "a/b/" gives "".
	 */
	public static String getFileName(String path) {
		return path.substring(path.lastIndexOf('/') + 1);
	}
}
