/*
 * Shows the service phone number from the cached config and lets the mechanic call it. start opens
 * this screen from any activity. Without a config, the number view stays empty.
 */
package com.eldara.master.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.eldara.master.MasterApplication
import com.eldara.master.R
import com.eldara.master.common.DialogUtils

/**
 * 联系我们: the service phone from the config; a tap offers to dial it.
 */
class ContactServiceActivity : BaseActivity(), View.OnClickListener {

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_contact_service)
		setTitlePadding(findViewById(R.id.ll_root))
		findViewById<TextView>(R.id.tv_title).text = getString(R.string.contact_title)
		findViewById<View>(R.id.iv_back).setOnClickListener(this)
		val tel = findViewById<TextView>(R.id.tv_tel)
		tel.text = MasterApplication.getConfig(this)?.tel
		tel.setOnClickListener(this)
	}

	override fun onClick(view: View) {
		when (view.id) {
			R.id.iv_back -> finish()
			// The call dialog gets whatever text the number view shows, so it dials exactly the
			// number that was read from the config.
			R.id.tv_tel -> DialogUtils.showCallDialog((view as TextView).text.toString(), this)
		}
	}

	companion object {
		fun start(activity: Activity) {
			activity.startActivity(Intent(activity, ContactServiceActivity::class.java))
		}
	}
}
