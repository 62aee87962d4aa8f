/*
 * Shows one on/off switch for push notifications and keeps its state in switchOn, syncing it with
 * a local preference and with the server. onCreate binds the views and then calls loadSettings,
 * which paints the stored preference at once and then asks the server for the current value.
 * Tapping the switch flips it right away and posts the new value. onSuccess or onFail flips it
 * back when the save is rejected or the request fails, and the preference is written only after a
 * reply with code 0. Views are looked up through findCachedView, which keeps each view it finds by
 * id.
 */
package com.eldara.master.ui

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.eldara.log.BcbLogger
import com.eldara.master.MasterApplication
import com.eldara.master.R
import com.eldara.master.utils.PreferenceUtils
import com.loopj.http.bcb.CMHttpSender
import com.loopj.http.bcb.CMJsonCallback
import com.loopj.http.bcb.CMRequestType
import com.loopj.http.entity.SettingsData
import org.jetbrains.anko.toast
import org.apache.http.Header
import java.util.HashMap

/**
 * 推送设置
 */
class NotificationSettingActivity : BaseActivity(), View.OnClickListener, CMJsonCallback {
	/**
	 * Only 0 and 1 are ever assigned here; updateSwitchImage leaves the image unchanged for any
	 * other value.
	 */
	private var switchOn: Int = 0 //0表示关闭，1表示打开

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// The layout must be set first so that findCachedView can find the switch and title views
		// in it.
		setContentView(R.layout.activity_notification_setting)
		initViews()
		loadSettings()
	}

	private fun initViews() {
		setTitlePadding(findViewById(R.id.ll_root))
		(findCachedView(R.id.iv_switch) as ImageView).setOnClickListener(this)
		(findCachedView(R.id.iv_back) as ImageView).setOnClickListener(this)
		(findCachedView(R.id.tv_title) as TextView).text = "推送设置"
	}

	private fun loadSettings() {
		// The saved value is shown before the request, defaulting to 0 (off) when nothing was
		// stored, so the screen does not wait on the network.
		switchOn = PreferenceUtils.getInt(this, "enable_notice", 0)
		updateSwitchImage()
		if (sender == null) {
			sender = CMHttpSender()
		}
		val parmas = HashMap<String, String>()
		parmas.put("uid", MasterApplication.uid)
		try {
			// A send error is only logged; the switch keeps showing the stored preference.
			sender!!.getWithTokenOnUI(this, CMRequestType.USER_ONE_TO_ONE_GETSETTINGS_NEW, parmas, "YOUR_REQUEST_KEY", this)
		} catch (e: Exception) {
			BcbLogger.debug("", e)
		}

	}

	private fun saveSettings() {
		if (sender == null) {
			sender = CMHttpSender()
		}
		val parmas = HashMap<String, String>()
		parmas.put("uid", MasterApplication.uid)
		// switchOn has already been flipped by onClick, so tapping while it is 0 posts "1".
		parmas.put("enable_notice", switchOn.toString())
		try {
			sender!!.postWithTokenOnUI(this, CMRequestType.USER_ONE_TO_ONE_SETSETTINGS_NEW, parmas, "YOUR_REQUEST_KEY", this)
		} catch (e: Exception) {
			BcbLogger.debug("", e)
		}

	}

	override fun onSuccess(tag: String, responseBody: Any?, headers: Array<Header>) {
		when (tag) {
			// A null body on a save is treated as a network failure, and the early toggle is
			// undone.
			SET_SWITCHES_SETTING -> if (responseBody == null) {
				val info = getString(R.string.network)
				toast(info)
				toggleSwitch()
			} else {
				val settings = responseBody as SettingsData
				if (settings.code == 0) {
					toast("设置成功")
					// The preference is written only after the server accepts the value, so a
					// rejected save never reaches local storage.
					PreferenceUtils.putInt(this@NotificationSettingActivity, "enable_notice", switchOn)
				} else {
					toggleSwitch()
					toast("设置失败")
				}
			}
			// A failed load only shows a toast; nothing was toggled, so there is nothing to undo.
			GET_SWITCHES_SETTING -> if (responseBody != null) {
				val settings = responseBody as SettingsData
				if (settings.code == 0) {
					val result = settings.result
					// If the reply carries no settings object, the locally stored value stays in
					// place.
					if (result.settings != null) {
						switchOn = result.settings.enable_notice
						PreferenceUtils.putInt(this@NotificationSettingActivity, "enable_notice", switchOn)
						updateSwitchImage()
					}
				}
			} else {
				val info = getString(R.string.network)
				toast(info)
			}
		}
	}

	private fun updateSwitchImage() {
		if (switchOn == 1) {
			(findCachedView(R.id.iv_switch) as ImageView).setImageResource(R.drawable.switch_on)
		} else if (switchOn == 0) {
			(findCachedView(R.id.iv_switch) as ImageView).setImageResource(R.drawable.switch_off)
		}
	}

	override fun onFail(tag: String, statusCode: Int, message: String, headers: Array<Header>) {
		// Only failed saves are rolled back; a failed load is ignored here.
		if (SET_SWITCHES_SETTING == tag) {
			toggleSwitch()
			val info = getString(R.string.network)
			toast(info)
		}
	}

	override fun onClick(view: View) {
		when (view.id) {
			R.id.iv_back -> finish()
			R.id.iv_switch -> {
				// The switch is flipped before the save so that saveSettings sends the new value
				// and the image changes at once.
				toggleSwitch()
				saveSettings()
			}
		}
	}

	private fun toggleSwitch(){
		// Any value other than 0 counts as on here and becomes 0.
		if (switchOn == 0) {
			(findCachedView(R.id.iv_switch) as ImageView).setImageResource(R.drawable.switch_on)
			switchOn = 1
		} else {
			(findCachedView(R.id.iv_switch) as ImageView).setImageResource(R.drawable.switch_off)
			switchOn = 0
		}
	}

	companion object {
		private val GET_SWITCHES_SETTING = "get_switches_settings"
		private val SET_SWITCHES_SETTING = "set_switches_settings"
	}


	/** view cache */
	private var viewCache: HashMap<Int, View>? = null

	/**
	 * Creates the map on first use; the first lookup of an id calls findViewById and stores the
	 * view, and later lookups return the stored view.
	 */
	fun findCachedView(id: Int): View? {
		val tempViewCache: HashMap<Int, View> = viewCache ?: kotlin.run {
			viewCache = HashMap()
			viewCache
		}!!
		return tempViewCache[id] ?: kotlin.run {
			findViewById<View>(id).also { tempViewCache[id] = it }
		}
	}

}
