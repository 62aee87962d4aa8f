package com.eldara.master.utils;

import android.os.Environment;

import java.io.File;

/**
 * 存储路径管理.
 * 
 * <p>
 * 主要功能：
 * <ul>
 * <strong>目录管理</strong>
 * <li>{@link #getStoragePath()} 获取手机根目录</li>
 * <li>{@link #configFile} 获取配置文件</li>
 * <li>{@link #fileDir} 获取文件目录</li>
 * <li>{@link #imageDir} 获取图片目录</li>
 * <li>{@link #voiceDir} 获取语音目录</li>
 * <li>{@link #rootDir} 获取根目录</li>
 * <li>{@link #avatarDir} 获取头像目录</li>
 * <li>{@link #tempChatDir} 获取临时文件目录</li>
 * 
 * <strong>外部工具</strong>
 * <li>{@link #isSdCardMounted()} 判断是否挂载</li>
 * </ul>
 */
public class StoragePaths {

	public static final String CLASS_NAME = StoragePaths.class.getName();

	// The storage path on the mobile phone
	public static String storagePath;
	/**
	 * These paths are built once at class load. If storage is not mounted then, getStoragePath
	 * returns null and each path starts with "null". Mounting later does not change them.
	 */
	public static final String rootDir = getStoragePath() + "/TheMaster";
	public static final String cameraDir = getStoragePath() + "/TheMaster/camera";
	public static final String tempChatDir = getStoragePath() + "/TheMaster/.tempchat";
	public static final String configFile = rootDir + "/config.txt";

	public static final String voiceDir = getStoragePath() + "/TheMaster/voice";
	public static final String imageDir = getStoragePath() + "/TheMaster/image";
	public static final String avatarDir = getStoragePath() + "/TheMaster/avatar";
	public static final String fileDir = getStoragePath() + "/TheMaster/file";

	// 获取存储卡路径
	static {
		// This runs after the path constants above, in textual order, and does not affect them.
		storagePath = getStoragePath();
	}

	/**
	 * @return the folder of downloaded chat videos
	 */
	public static String getVideoDir() {
		return getStoragePath() + "/TheMaster/video";
	}

	/**
	 * @return The path to the storage card
	 */
	public static String getStoragePath() {
		// Null when external storage is not mounted.
		return isSdCardMounted() ? Environment.getExternalStorageDirectory().getAbsolutePath() : null;
	}

	/**
	 * @return if storage card mounted
	 */
	public static boolean isSdCardMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * 生成临时用于拍照返回的文件
	 */
	public static File createTempImageFile() {
		// The file is named by the current milliseconds. Only the parent directory is created, not
		// the file, and null is returned if that directory cannot be made.
		File cameraImagePath = new File(getStoragePath() + "/TheMaster/.tempchat", System.currentTimeMillis() + ".jpg");
		if (!cameraImagePath.getParentFile().exists()) {
			boolean isSuccess = cameraImagePath.getParentFile().mkdirs();
			if (!isSuccess) {
				return null;
			}
		}
		return cameraImagePath;
	}

}
