package com.eldara.master.utils;

import android.content.Context;

import com.eldara.master.common.CacheUtils;

/**
 * Basic client figures for NetWorkService.uploadInfo.
 */
public class SystemInfo {
	private Context context;

	public SystemInfo(Context context) {
		this.context = context;
	}

	/**
	 * The post count kept under "post_count" in the shared preferences, 0 when none is kept.
	 */
	public int getCount() {
		return (Integer) CacheUtils.getValue(context, "post_count", 0);
	}
}
