/*
 * Shows two server-side on/off switches and writes one change at a time. values holds the 0/1
 * state of each switch, and KEYS holds the matching request parameter at the same index. changing
 * holds the index of the switch whose write is in flight, or -1 when none is. A tap flips the
 * value and redraws first; onSuccess then clears changing, and onFail flips the value back.
 */
package com.eldara.master.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldara.log.BcbLogger;
import com.eldara.master.MasterApplication;
import com.eldara.master.R;
import com.eldara.master.utils.ToastUtils;
import com.loopj.http.bcb.CMJsonCallback;
import com.loopj.http.bcb.CMRequestType;
import com.loopj.http.entity.SettingsData;
import com.loopj.http.entity.StatusResultData;

import java.util.HashMap;

import org.apache.http.Header;

/**
 * The one-to-one settings (route SETTINGS): the switches for private asks and for taking orders. A tap
 * flips the switch at once and is put back when the server refuses it.
 */
public class SysSettingActivity extends BaseActivity implements View.OnClickListener, CMJsonCallback {
	/**
	 * Index order must match switches and values: 0 is the specify-ask switch and 1 is the answer
	 * switch.
	 */
	private static final String[] KEYS = {"enable_specify_ask", "enable_answer"};
	private ImageView[] switches;
	/**
	 * Starts all zero, so both switches show off until the settings load.
	 */
	private int[] values = new int[2];
	private int changing = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sys_setting);
		setTitlePadding(findViewById(R.id.ll_root));
		((TextView) findViewById(R.id.tv_title)).setText(R.string.sys_setting_title);
		findViewById(R.id.iv_back).setOnClickListener(this);
		switches = new ImageView[] {(ImageView) findViewById(R.id.iv_specify_switch), (ImageView) findViewById(R.id.iv_answer_switch)};
		for (ImageView v : switches) {
			v.setOnClickListener(this);
		}
		showSwitches();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", MasterApplication.uid);
		try {
			sender.getWithTokenOnUI(this, CMRequestType.USER_ONE_TO_ONE_GETSETTINGS, params, "YOUR_REQUEST_KEY", this);
		} catch (Exception e) {
			BcbLogger.debug("", e);
		}
	}

	private void showSwitches() {
		for (int i = 0; i < switches.length; i++) {
			switches[i].setImageResource(values[i] == 1 ? R.drawable.switch_on : R.drawable.switch_off);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_back) {
			finish();
			return;
		}
		// Taps are ignored while a write is pending, so only one switch is ever in doubt and the
		// rollback in onFail knows which one to undo.
		if (changing != -1) {
			return;
		}
		// Any view other than the specify switch maps to index 1; 1 - v turns 0 into 1 and 1 into
		// 0.
		changing = v.getId() == R.id.iv_specify_switch ? 0 : 1;
		values[changing] = 1 - values[changing];
		showSwitches();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", MasterApplication.uid);
		params.put(KEYS[changing], String.valueOf(values[changing]));
		try {
			sender.postWithTokenOnUI(this, CMRequestType.USER_ONE_TO_ONE_SETSETTINGS, params, "YOUR_REQUEST_KEY", this);
		} catch (Exception e) {
			BcbLogger.debug("", e);
			// A send that throws is handled as a refused write, so the switch goes back to its old
			// state.
			onFail(CMRequestType.USER_ONE_TO_ONE_SETSETTINGS.getTag(), 0, null, null);
		}
	}

	@Override
	public void onSuccess(String tag, Object entity, Header[] headers) {
		SettingsData data = (SettingsData) entity;
		if (CMRequestType.USER_ONE_TO_ONE_GETSETTINGS.getTag().equals(tag)) {
			if (data != null && data.getCode() == 0 && data.getResult() != null && data.getResult().getSettings() != null) {
				StatusResultData.Settings settings = data.getResult().getSettings();
				// The whole array is replaced from the server, keeping index order 0 then 1.
				values = new int[] {settings.getEnable_specify_ask(), settings.getEnable_answer()};
				showSwitches();
			}
		} else if (data != null && data.getCode() == 0) {
			// A successful write keeps the new value and frees the lock for the next tap.
			changing = -1;
			ToastUtils.showToast(this, "设置成功");
		} else {
			// A null entity or a nonzero code on the write is handled as a failure and rolled
			// back.
			onFail(tag, 0, null, headers);
		}
	}

	@Override
	public void onFail(String tag, int statusCode, String message, Header[] headers) {
		// Only a pending write is undone; a failed settings load leaves the switches as they are.
		if (CMRequestType.USER_ONE_TO_ONE_SETSETTINGS.getTag().equals(tag) && changing != -1) {
			values[changing] = 1 - values[changing];
			changing = -1;
			showSwitches();
			ToastUtils.showToast(this, "设置失败");
		}
	}
}
