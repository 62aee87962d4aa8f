/*
 * Shows appends to the mechanic's answers in an XListView, twenty rows per request, and keeps
 * AppState.askCount and the NoticeActivity badge in step with the unread total. loadData and
 * onLoadMore both go through request, and every reply, the read-all one included, ends in
 * onSuccess. onSuccess tells a read-all reply by its tag, and a first page from a further page by
 * the loadingMore flag. Each list reply's next_max is kept for the next load-more.
 */
package com.eldara.master.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldara.log.BcbLogger;
import com.eldara.master.AppState;
import com.eldara.master.MasterApplication;
import com.eldara.master.R;
import com.eldara.master.adapter.NoticeListAdapter;
import com.eldara.master.listener.OnSelectListener;
import com.eldara.master.model.AnswerBean;
import com.eldara.master.model.QuestionAnswer;
import com.eldara.master.model.QuestionBean;
import com.eldara.master.ui.ChatActivity;
import com.eldara.master.ui.NoticeActivity;
import com.eldara.master.utils.ToastUtils;
import com.eldara.master.widget.refresh.XListView;
import com.loopj.http.bcb.CMJsonCallback;
import com.loopj.http.bcb.CMRequestType;
import com.loopj.http.entity.BaseEntity;
import com.loopj.http.entity.NoticeNewOneDataEntity;
import com.loopj.http.entity.NoticeResult;
import com.loopj.http.entity.NoticeResultData;

import org.apache.http.Header;

import java.util.HashMap;

/**
 * Tab 0 of NoticeActivity: car owners' appends to the mechanic's answers, one row per question, paged by next_max.
 * A row opens its chat; the header button marks every row read.
 */
public class NoticeAskFragment extends BaseFragment implements CMJsonCallback, XListView.OnLoadMoreListener {

	private XListView listView;
	private TextView emptyText;
	private NoticeListAdapter adapter;
	/**
	 * The cursor sent as "max" on load-more. It is empty until the first list reply arrives.
	 */
	private String nextMax = "";
	/** NOTICE_GET_NEWDATA and NOTICE_GET_MORE_DATA share a tag; this tells the replies apart. */
	private boolean loadingMore;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_notice_list, container, false);
		emptyText = (TextView) view.findViewById(R.id.tv_empty);
		TextView operateText = (TextView) view.findViewById(R.id.tv_operate);
		operateText.setText(R.string.notice_read_all);
		operateText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("uid", MasterApplication.uid);
				try {
					// The reply comes back through onSuccess with the NOTICE_READ_ALL_TEAM tag,
					// and there it reloads the first page.
					httpSender.postWithTokenOnUI(getActivity(), CMRequestType.NOTICE_READ_ALL_TEAM, params, "YOUR_REQUEST_KEY", NoticeAskFragment.this);
				} catch (Exception e) {
					BcbLogger.debug("", e);
				}
			}
		});
		listView = (XListView) view.findViewById(R.id.listView);
		adapter = new NoticeListAdapter(getActivity(), imageLoader, imageOptions, 4);
		adapter.setClickListener(new OnSelectListener() {
			@Override
			public void onSelect(int position) {
				openChat(adapter.getNotice(position));
			}
		});
		listView.setAdapter(adapter);
		listView.setOnLoadMoreListener(this);
		// Loading starts with the view, so each new view fetches page one again.
		loadData();
		return view;
	}

	@Override
	protected void loadData() {
		// Cleared before the request so that its reply replaces the list instead of appending to
		// it.
		loadingMore = false;
		request(CMRequestType.NOTICE_GET_NEWDATA, new HashMap<String, String>());
	}

	@Override
	public void onRefresh() {
		// nextMax is not cleared here, but the first-page request sends no max anyway.
		loadData();
	}

	@Override
	public void onLoadMore() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("max", nextMax);
		// The flag is read only when a reply arrives, so it describes whichever request was made
		// last.
		loadingMore = true;
		request(CMRequestType.NOTICE_GET_MORE_DATA, params);
	}

	private void request(CMRequestType type, HashMap<String, String> params) {
		// Every list request carries uid and a page size of 20. The map passed in is filled in
		// place.
		params.put("uid", MasterApplication.uid);
		params.put("limit", "20");
		try {
			// A failure to start the request is only logged.
			httpSender.getWithTokenOnUI(getActivity(), type, params, "YOUR_REQUEST_KEY", this);
		} catch (Exception e) {
			BcbLogger.debug("", e);
		}
	}

	/** The conversation of the question the row belongs to, the way the chat screen reads it from AppState. */
	private void openChat(NoticeResultData notice) {
		// The chat screen reads the conversation from AppState.questionAnswer, so it is filled
		// before startActivity. Only ids and the asker's name are copied.
		QuestionBean question = new QuestionBean();
		question.setQuestion_id(notice.getQuestion_id());
		question.setUid(notice.getQuestion_uid());
		question.setUser_name(notice.getUser_name());
		AnswerBean answer = new AnswerBean();
		answer.setUid(notice.getAnswer_uid());
		AppState.questionAnswer = new QuestionAnswer();
		AppState.questionAnswer.setUid(notice.getAnswer_uid());
		AppState.questionAnswer.setQuestionBean(question);
		AppState.questionAnswer.setAnswerBean(answer);
		startActivity(new Intent(getActivity(), ChatActivity.class).putExtra("is_expert", false));
	}

	@Override
	public void onSuccess(String tag, Object entity, Header[] headers) {
		// A reply that arrives after the fragment has left its activity is dropped, since the
		// toasts and getString need the activity.
		if (getActivity() == null) {
			return;
		}
		// Stops the load-more spinner for every successful reply, the read-all one included.
		listView.stopLoadMore();
		// A reply that is not a BaseEntity shows the network message, while a non-zero code shows
		// the server's message. The list is left unchanged in both cases.
		if (!(entity instanceof BaseEntity) || ((BaseEntity) entity).getCode() != 0) {
			ToastUtils.showToast(getActivity(), entity instanceof BaseEntity ? ((BaseEntity) entity).getMessage() : getString(R.string.network));
			return;
		}
		if (CMRequestType.NOTICE_READ_ALL_TEAM.getTag().equals(tag)) {
			loadData();
			return;
		}
		// Any other success is a list page, and both list request types are taken to reply with
		// this entity.
		NoticeResult result = ((NoticeNewOneDataEntity) entity).getResult();
		if (loadingMore) {
			adapter.appendNotices(result.getData());
		} else {
			adapter.setNotices(result.getData());
			// Only a first page sets the total: rows with unread counts "2" and "3" make askCount
			// 5. Rows from later pages do not add to it.
			int unread = 0;
			for (NoticeResultData notice : result.getData()) {
				unread += Integer.parseInt(notice.getUnread_count());
			}
			AppState.askCount = unread;
			if (NoticeActivity.instance != null) {
				NoticeActivity.instance.updateAskBadge();
			}
		}
		nextMax = result.getNext_max();
		// Load-more stays on only while has_next is exactly "1".
		listView.setPullLoadEnable("1".equals(result.getHas_next()));
		// The empty text follows the adapter's whole list, not just this page.
		emptyText.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onFail(String tag, int statusCode, String message, Header[] headers) {
		// A failure only stops the spinner and shows a toast. nextMax and loadingMore stay as they
		// were.
		if (getActivity() != null) {
			listView.stopLoadMore();
			ToastUtils.showToast(getActivity(), getString(R.string.network));
		}
	}
}
