/*
 * Shows a prompt built from a PushBean extra and lets the user dismiss it or open the matching
 * detail screen. onCreate wires the views and shows the "name" extra first. loadIntentExtras then
 * replaces that text with the bean's name and keeps the ids and type used on submit. The static
 * instance field points at the live dialog from initViews until a button or onDestroy clears it.
 */
package com.eldara.master.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldara.master.R;
import com.eldara.master.model.PushBean;

/**
 * 提示信息
 *
 *
 */
public class NoticeDialogActivity extends Activity implements View.OnClickListener{

	private RelativeLayout cancelLayout;
	private RelativeLayout submitLayout;
	private Context context = this;
	private TextView nameView;
	private String name;
	private String msgId;
	private String type;
	private String qid;
	/**
	 * Cleared by the two buttons and when this screen is destroyed.
	 */
	public static NoticeDialogActivity instance;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_dialog);
		initViews();
		loadIntentExtras();
	}

	public void initViews() {
		instance = this;
		nameView = (TextView) findViewById(R.id.tv_name);
		cancelLayout = (RelativeLayout) findViewById(R.id.rl_cancle);
		submitLayout = (RelativeLayout) findViewById(R.id.rl_submit);
		
		cancelLayout.setOnClickListener(this);
		submitLayout.setOnClickListener(this);
		
		name = getIntent().getStringExtra("name");
		nameView.setText(name);
	}


	/**
	 * The "pushBean" extra must be present, because the bean is dereferenced at once.
	 */
	public void loadIntentExtras() {
		PushBean bean = (PushBean) getIntent().getSerializableExtra("pushBean");
		qid = bean.getQuestion_id();
		msgId = bean.getMsg_id();
		type = String.valueOf(bean.getType());
		name = bean.getName();
		nameView.setText(name);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.rl_cancle:
			instance = null;
			finish();
			break;
		case R.id.rl_submit:
			
			// Type 7 opens the question detail with both the question id and the message id. Every
			// other type opens the notice detail, keyed by the message id.
			if(type.equals("7")){
				Intent intent = new Intent(context,QuestionDetailslActivity.class);
				intent.putExtra("id", qid);
				intent.putExtra("msg_id", msgId);
				intent.putExtra("type", type);
				startActivity(intent);
			}else{
				Intent intent = new Intent(context,NoticeDetialActivity.class);
				intent.putExtra("id", msgId);
				intent.putExtra("type", type);
				startActivity(intent);
			}
			
			finish();
			instance = null;
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Clears the field only while it still points at this screen, so destroying an older
		// dialog does not wipe a newer one's reference.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
	
}
