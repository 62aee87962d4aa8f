/*
 * Lists system notices from one unpaged GET through taskTracker, while the two bulk actions post
 * through httpSender. Their replies therefore arrive on two paths: onResponse and onFailure for
 * the list, onSuccess and onFail for the actions. Each list reply replaces the adapter's contents
 * and recounts unread notices into AppState.sysCount before asking NoticeActivity to refresh its
 * badge. A successful action reloads the list, so the screen then shows the server's state.
 */
package com.eldara.master.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.eldara.log.BcbLogger;
import com.eldara.master.AppState;
import com.eldara.master.MasterApplication;
import com.eldara.master.R;
import com.eldara.master.adapter.NoticeAdapter;
import com.eldara.master.common.DialogUtils;
import com.eldara.master.model.NoticeBean;
import com.eldara.master.ui.NoticeActivity;
import com.eldara.master.ui.NoticeDetialActivity;
import com.eldara.master.utils.HttpCallback;
import com.eldara.master.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.http.bcb.CMJsonCallback;
import com.loopj.http.bcb.CMRequestType;
import com.loopj.http.entity.BaseEntity;

import org.apache.http.Header;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;

/**
 * Tab 1 of NoticeActivity: system notices. A row opens NoticeDetialActivity; the header button offers marking all
 * read (READ_ALL_SYS_MSG) or deleting all (CANCEL_ALL_SYS_MSG).
 */
public class NoticeSysFragment extends BaseFragment implements HttpCallback, CMJsonCallback {

	private ListView listView;
	private TextView emptyText;
	private NoticeAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_notice_list, container, false);
		emptyText = (TextView) view.findViewById(R.id.tv_empty);
		final TextView operateText = (TextView) view.findViewById(R.id.tv_operate);
		operateText.setText(R.string.notice_more);
		operateText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtils.showMoreNoticeDialog(getActivity(), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The dialog reports the pressed option by view id. Any id other than
						// read_all is taken as delete-all.
						post(v.getId() == R.id.read_all ? CMRequestType.READ_ALL_SYS_MSG : CMRequestType.CANCEL_ALL_SYS_MSG);
					}
				});
			}
		});
		listView = (ListView) view.findViewById(R.id.listView);
		adapter = new NoticeAdapter(getActivity(), imageLoader, imageOptions);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
				// The tapped NoticeBean travels to the detail screen as an extra, so the adapter's
				// items are cast to NoticeBean.
				startActivity(new Intent(getActivity(), NoticeDetialActivity.class).putExtra("noticeBean", (NoticeBean) parent.getItemAtPosition(position)));
			}
		});
		loadData();
		return view;
	}

	@Override
	protected void loadData() {
		// No paging parameters are sent, so each reply is taken as the whole list.
		taskTracker.get("list", "http://api.app.example/api6.1/message/list/", new HashMap<String, String>(), this);
	}

	private void post(CMRequestType type) {
		HashMap<String, String> params = new HashMap<String, String>();
		// Both bulk actions send only the user's uid.
		params.put("uid", MasterApplication.uid);
		try {
			httpSender.postWithTokenOnUI(getActivity(), type, params, "YOUR_REQUEST_KEY", this);
		} catch (Exception e) {
			BcbLogger.debug("", e);
		}
	}

	@Override
	public void onResponse(String result, String tag, Header[] headers) {
		// A reply that arrives after the fragment has left its activity is dropped.
		if (getActivity() == null) {
			return;
		}
		try {
			JSONObject json = new JSONObject(result);
			// A non-zero code shows the server's message and leaves the list as it was.
			if (json.getInt("code") != 0) {
				ToastUtils.showToast(getActivity(), json.optString("message"));
				return;
			}
			List<NoticeBean> notices = new Gson().fromJson(json.getJSONArray("result").toString(), new TypeToken<List<NoticeBean>>() {
			}.getType());
			// Clearing before adding makes each reply replace the list rather than extend it.
			adapter.clearNotices();
			adapter.addNotices(notices);
			int unread = 0;
			for (NoticeBean notice : notices) {
				// Unread means is_read equals 0: three notices with is_read 0, 1 and 0 give a
				// count of 2.
				if (notice.getIs_read() == 0) {
					unread++;
				}
			}
			AppState.sysCount = unread;
			if (NoticeActivity.instance != null) {
				NoticeActivity.instance.updateSysBadge();
			}
			// The empty text follows this reply's list, which is the whole list.
			emptyText.setVisibility(notices.isEmpty() ? View.VISIBLE : View.GONE);
		} catch (Exception e) {
			// Any JSON or parse error is only logged, and the badge count is not updated.
			BcbLogger.debug("", e);
		}
	}

	@Override
	public void onFailure(int statusCode, String httpBody) {
		if (getActivity() != null) {
			ToastUtils.showToast(getActivity(), getString(R.string.network));
		}
	}

	/** Replies of READ_ALL_SYS_MSG and CANCEL_ALL_SYS_MSG: the list is loaded again. */
	@Override
	public void onSuccess(String tag, Object entity, Header[] headers) {
		if (getActivity() == null) {
			return;
		}
		if (entity instanceof BaseEntity && ((BaseEntity) entity).getCode() == 0) {
			loadData();
		} else {
			ToastUtils.showToast(getActivity(), entity instanceof BaseEntity ? ((BaseEntity) entity).getMessage() : getString(R.string.network));
		}
	}

	@Override
	public void onFail(String tag, int statusCode, String message, Header[] headers) {
		// Action failures share the list's failure path, which shows the network toast.
		onFailure(statusCode, message);
	}
}
