/*
 * Edits the mechanic's list of common phrases on the server. The list starts from the cached
 * config. Tapping a row opens a dialog that leads to edit or delete, and the add button leads to
 * add; each of the three ends in one POST through send. onSuccess then replaces the mechanic part
 * of the cached config, saves it, and refills the shown list in place. The row positions are the
 * indexes sent to the server, so the local list must keep the server's order.
 */
package com.eldara.master.ui;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.eldara.log.BcbLogger;
import com.eldara.master.MasterApplication;
import com.eldara.master.R;
import com.eldara.master.common.DialogUtils;
import com.eldara.master.utils.ToastUtils;
import com.loopj.http.bcb.CMJsonCallback;
import com.loopj.http.bcb.CMRequestType;
import com.loopj.http.entity.ChangeCommonResult;
import com.loopj.http.entity.Config;
import com.loopj.http.entity.MechanicCommonBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.apache.http.Header;

/**
 * The mechanic's common chat phrases (route PHRASE), kept in the config's mechanic part: add one,
 * or tap one to edit or delete it. The server answers each change with the whole new list.
 */
public class ChatCommonActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, CMJsonCallback {
	/**
	 * This is the adapter's own backing list. It is only cleared and refilled, never reassigned,
	 * so the adapter keeps seeing the current phrases.
	 */
	private ArrayList<String> sentences = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_common);
		setTitlePadding(findViewById(R.id.ll_root));
		((TextView) findViewById(R.id.tv_title)).setText(R.string.chat_common_title);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_add).setOnClickListener(this);
		// If the config, its mechanic part or the phrase list is null, the list simply starts
		// empty.
		Config config = MasterApplication.getConfig(this);
		if (config != null && config.getMechanic() != null && config.getMechanic().getCommon_sentences() != null) {
			sentences.addAll(config.getMechanic().getCommon_sentences());
		}
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, sentences);
		ListView listView = (ListView) findViewById(R.id.lv_common);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the back icon and the add text are registered, so any click other than back means
		// add. Add passes -1 because there is no index to send.
		if (v.getId() == R.id.iv_back) {
			finish();
		} else {
			edit("添加常用语", CMRequestType.MASTER_ADD_COMMON, -1);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		DialogUtils.showOptionsDialog(this, Arrays.asList("编辑", "删除"), new DialogUtils.OptionCallback() {
			@Override
			public void onItemClicked(AlertDialog dialog, View v, int index) {
				dialog.dismiss();
				if (index == 0) {
					// position is the tapped row, which is also the phrase's index in sentences
					// and, by the rule above, on the server.
					edit("编辑常用语", CMRequestType.MASTER_UPDATA_COMMON, position);
				} else {
					send(CMRequestType.MASTER_DELETE_COMMON, position, null);
				}
			}
		});
	}

	/** The text dialog: cancel is option 0, submit option 1. */
	private void edit(String title, final CMRequestType type, final int position) {
		DialogUtils.showEditTextDialog(new String[] {title}, this, new DialogUtils.OptionCallback() {
			@Override
			public void onItemClicked(AlertDialog dialog, View v, int index) {
				String content = ((EditText) v).getText().toString().trim();
				// An empty submit keeps the dialog open and shows a hint. Cancel gets past this
				// check because its index is 0. For example, "   " trims to "" and is refused on
				// submit.
				if (index == 1 && TextUtils.isEmpty(content)) {
					ToastUtils.showToast(ChatCommonActivity.this, "请输入常用语");
					return;
				}
				dialog.dismiss();
				if (index == 1) {
					send(type, position, content);
				}
			}
		});
	}

	private void send(CMRequestType type, int position, String content) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", MasterApplication.uid);
		// Add passes -1 and delete passes null content. So add sends uid and content, update sends
		// uid, index and content, and delete sends uid and index.
		if (position >= 0) {
			params.put("index", String.valueOf(position));
		}
		if (content != null) {
			params.put("content", content);
		}
		try {
			// Anything thrown before the request goes out is only logged; the user sees no toast.
			sender.postWithTokenOnUI(this, type, params, "YOUR_REQUEST_KEY", this);
		} catch (Exception e) {
			BcbLogger.debug("", e);
		}
	}

	@Override
	public void onSuccess(String tag, Object entity, Header[] headers) {
		ChangeCommonResult result = (ChangeCommonResult) entity;
		// A null entity shows the generic network string. A nonzero code or a missing result shows
		// the server's message. In both cases the shown list stays as it was.
		if (result == null || result.getCode() != 0 || result.getResult() == null) {
			ToastUtils.showToast(this, result == null ? getString(R.string.network) : result.getMessage());
			return;
		}
		MechanicCommonBean mechanic = result.getResult();
		Config config = MasterApplication.getConfig(this);
		// Saving the returned mechanic part into the config keeps the next onCreate in step with
		// the server.
		if (config != null) {
			config.setMechanic(mechanic);
			MasterApplication.saveConfig(config, this);
		}
		// The server's list replaces the local one wholesale, so add, update and delete all share
		// this one refresh path.
		sentences.clear();
		if (mechanic.getCommon_sentences() != null) {
			sentences.addAll(mechanic.getCommon_sentences());
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onFail(String tag, int statusCode, String message, Header[] headers) {
		ToastUtils.showToast(this, getString(R.string.network));
	}
}
