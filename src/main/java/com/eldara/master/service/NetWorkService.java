/*
 * Gathers the current post count from SystemInfo, the current time, a fixed version string and
 * identifiers and location, then posts them as form parameters asynchronously, handing the reply
 * to UploadInfoCallback. The values uid, lng, lat, channel and city are not declared here, so they
 * are fields inherited from MasterApplication. Their values are whatever that superclass state
 * holds when uploadInfo is called.
 */
package com.eldara.master.service;

import android.content.Context;

import com.eldara.master.MasterApplication;
import com.eldara.master.common.TimeUtil;
import com.eldara.master.utils.SystemInfo;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.util.Date;
import java.util.HashMap;

public class NetWorkService extends MasterApplication{
	private Context context;

	public NetWorkService(Context context) {
		this.context = context;
	}

	/**
	 * 上传全局基础信息(客户端类型 时间，贴子数量等).
	 */
	public void uploadInfo() {
		/**
		 * 获取目前贴子数量
		 */
		SystemInfo info = new SystemInfo(context);
		int countPost = info.getCount(); // 贴子数量.

		// Date.getTime() is in milliseconds, so dividing by 1000 passes whole seconds to
		// formatTimestamp.
		String shootTime = TimeUtil.formatTimestamp(new Date().getTime() / 1000); // 当前时间.
		String version = "1.2"; // 版本号.
		String uuid = MasterApplication.uuid;
		HashMap<String, String> mparams = new HashMap<String, String>();
		mparams.put("uid", uid); // 用户id.
		mparams.put("lng", lng); // 经度.
		mparams.put("lat", lat); // 纬度.
		mparams.put("version", version); // 版本号.
		mparams.put("channel", channel); // 渠道号.
		mparams.put("uuid", uuid); // uuid.
		mparams.put("time", shootTime); // 当前时间.
		// The client type is always sent as "0", and source is always "android".
		mparams.put("client", String.valueOf(0)); // 客户端类型.
		mparams.put("cont", String.valueOf(countPost)); // 贴子数量.
		mparams.put("source", "android"); // 源.
		mparams.put("city", city); // 所在城市.

		/**
		 * 实例化请求参数.
		 */
		RequestParams params = new RequestParams(mparams);

		// A fresh client is created on each call, and post returns at once, so uploadInfo finishes
		// before any reply reaches UploadInfoCallback.
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(context, "http://s.app.example/a.jpg", params,
				new UploadInfoCallback(this));
	}
}
