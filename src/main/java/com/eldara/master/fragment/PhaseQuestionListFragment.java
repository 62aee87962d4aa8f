/*
 * Loads the answered questions of one phase from a GET, twenty per page, into an XListView with
 * pull-to-refresh and load-more. nextMax is the cursor. While it is empty, the next reply is
 * treated as a first page that clears the adapter and decides whether the no-data view shows; once
 * it is set, "max" is sent and rows are appended. setPhase has to be called before the view is
 * created, because onCreateView makes the first request with phase as it stands. Rows open the
 * detail screen, and the ask button fills AppState.questionAnswer and opens ChatActivity.
 */
package com.eldara.master.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eldara.master.AppState;
import com.eldara.master.MasterApplication;
import com.eldara.master.R;
import com.eldara.master.adapter.QuestionAdapter;
import com.eldara.master.listener.OnSelectListener;
import com.eldara.master.listener.OnValueChangeListener;
import com.eldara.master.model.QuestionAnswer;
import com.eldara.master.model.QuestionBean;
import com.eldara.master.model.QuestionListBeanRequest;
import com.eldara.master.ui.ChatActivity;
import com.eldara.master.ui.QuestionDetailslActivity;
import com.eldara.master.utils.HttpCallback;
import com.eldara.master.utils.ToastUtils;
import com.eldara.master.widget.refresh.XListView;
import com.google.gson.Gson;

import java.util.HashMap;

import org.apache.http.Header;

/**
 * One tab of QuestionHistoryList: the questions the mechanic answered whose answer is in the given
 * phase, 20 a page after the "max" cursor, as QuestionListActivity lists them.
 */
public class PhaseQuestionListFragment extends BaseFragment implements HttpCallback, XListView.OnLoadMoreListener {

	private String phase;
	private View contentView;
	private XListView listView;
	private QuestionAdapter adapter;
	/**
	 * Made with the fragment, so the delayed refresh runs on the thread that created it.
	 */
	private Handler handler = new Handler();
	/**
	 * Empty means the next request is a first page. It moves to next_max only when a reply has
	 * rows.
	 */
	private String nextMax = "";

	public void setPhase(String phase) {
		this.phase = phase;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.fragment_phase_question_list, container, false);
		listView = (XListView) contentView.findViewById(R.id.listView);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		adapter = new QuestionAdapter(getActivity(), imageLoader, imageOptions);
		listView.setAdapter(adapter);
		adapter.setOnItemClickListener(new OnSelectListener() {
			@Override
			public void onSelect(int position) {
				Intent intent = new Intent(getActivity(), QuestionDetailslActivity.class);
				intent.putExtra("questionBean", adapter.getQuestion(position));
				intent.putExtra("type", String.valueOf(0));
				startActivity(intent);
			}
		});
		adapter.setOnAskClickListener(new OnValueChangeListener() {
			@Override
			public void onValueChanged(int value) {
				AppState.questionAnswer = new QuestionAnswer();
				AppState.questionAnswer.setQuestionBean(adapter.getQuestion(value));
				// The chat's uid is the logged-in mechanic's, read from MasterApplication.getUser.
				AppState.questionAnswer.setUid(MasterApplication.getUser(getActivity()).getUid());
				Intent intent = new Intent(getActivity(), ChatActivity.class);
				intent.putExtra("is_expert", false);
				startActivity(intent);
			}
		});
		requestQuestions();
		return contentView;
	}

	/**
	 * Does nothing, since loading goes through requestQuestions from onCreateView, refresh and
	 * load-more.
	 */
	@Override
	protected void loadData() {
	}

	private void requestQuestions() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("limit", "20");
		// A first page carries no cursor.
		if (!nextMax.equals("")) {
			params.put("max", nextMax);
		}
		params.put("type", String.valueOf(8));
		params.put("phase", phase);
		taskTracker.get("", "http://api.service.example/api6.1/qa/getquestionlist/", params, this);
	}

	@Override
	public void onResponse(String result, String tag, Header[] headers) {
		// The spinners stop before the activity check, so they stop even for a reply that is then
		// dropped.
		listView.stopRefresh();
		listView.stopLoadMore();
		if (getActivity() == null) {
			return;
		}
		// Gson gives null for an empty body, and such a reply is dropped without a toast.
		QuestionListBeanRequest bean = new Gson().fromJson(result, QuestionListBeanRequest.class);
		if (bean == null) {
			return;
		}
		if (bean.getCode() != 0) {
			ToastUtils.showToast(getActivity(), bean.getMessage());
			return;
		}
		// nextMax is read here before it is updated below, so the clear and the empty check both
		// apply only to a first page.
		if (nextMax.equals("")) {
			adapter.clear();
		}
		// A first page with no rows swaps the list for the no-data view. An empty later page
		// changes nothing visible.
		boolean empty = nextMax.equals("") && bean.getResult().getData().size() == 0;
		contentView.findViewById(R.id.mail_no_data).setVisibility(empty ? View.VISIBLE : View.GONE);
		listView.setVisibility(empty ? View.GONE : View.VISIBLE);
		adapter.addQuestions(bean.getResult().getData(), phase);
		if (bean.getResult().getData().size() > 0) {
			// The cursor is kept when a page is empty, so it never moves past the last row shown.
			nextMax = bean.getResult().getNext_max();
		}
		// Load-more is on whenever has_next is non-zero.
		listView.setPullLoadEnable(bean.getResult().getHas_next() != 0);
	}

	@Override
	public void onFailure(int statusCode, String error) {
		// A failure only stops the spinners: no toast is shown and nextMax stays as it was.
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	@Override
	public void onRefresh() {
		// The reset and the request run 500 ms later. nextMax is cleared inside the delay so that
		// the reply clears the list.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				nextMax = "";
				requestQuestions();
			}
		}, 500);
	}

	@Override
	public void onLoadMore() {
		// Uses the current nextMax, so the reply is appended after the last page.
		requestQuestions();
	}
}
