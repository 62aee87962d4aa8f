/*
 * Loads a question list of the current type from a GET, twenty per page, into an XListView with
 * pull-to-refresh and load-more. The request tag carries the page kind: "firstData" replies clear
 * the adapter, "loadData" replies append. Either way nextMax takes the reply's next_max. type is
 * 21 unless a subclass constructor sets it before onCreateView, and it decides both the request
 * and what a tap opens. Row taps and ask taps both pass through open, which checks the cached auth
 * message first.
 */
package com.eldara.master.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eldara.master.AppState;
import com.eldara.master.MasterApplication;
import com.eldara.master.R;
import com.eldara.master.adapter.QuestionAdapter2;
import com.eldara.master.common.DialogUtils;
import com.eldara.master.listener.OnSelectListener;
import com.eldara.master.listener.OnValueChangeListener;
import com.eldara.master.model.AuthMessage;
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
 * Tab 1 of QuestionNewActivity: all paid questions (type 21), 20 a page. A paid question opens its
 * detail page (type 40); a point question (HomeQuestionFragment, type 20) opens the chat, as the
 * home feed does. Unverified mechanics (11003, 11004, 11006) get the auth dialog instead.
 */
public class QuestionListFragment extends BaseFragment implements HttpCallback, XListView.OnLoadMoreListener {
	/**
	 * Protected so that a subclass constructor can set it. It is read on every request and in
	 * open.
	 */
	protected int type = 21;
	private XListView listView;
	private QuestionAdapter2 adapter;
	/**
	 * Empty means no max is sent.
	 */
	private String nextMax = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_user_reward_question, container, false);
		listView = (XListView) rootView.findViewById(R.id.listView);
		adapter = new QuestionAdapter2(getActivity(), imageLoader, imageOptions);
		listView.setAdapter(adapter);
		listView.setXListViewListener(this);
		// The row and its ask button both lead to the same open.
		adapter.setOnItemClickListener(new OnSelectListener() {
			@Override
			public void onSelect(int position) {
				open(adapter.getQuestion(position));
			}
		});
		adapter.setOnAskClickListener(new OnValueChangeListener() {
			@Override
			public void onValueChanged(int position) {
				open(adapter.getQuestion(position));
			}
		});
		requestFirstPage();
		return rootView;
	}

	@Override
	protected void loadData() {
	}

	/**
	 * Public so that the owner can reload page one. Clearing nextMax makes request send no max,
	 * and the tag makes the reply clear the list.
	 */
	public void requestFirstPage() {
		nextMax = "";
		request("firstData");
	}

	private void request(String tag) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("limit", "20");
		params.put("type", String.valueOf(type));
		if (!"".equals(nextMax)) {
			params.put("max", nextMax);
		}
		taskTracker.get(tag, "http://api.service.example/api6.1/qa/getquestionlist/", params, this);
	}

	private void open(QuestionBean question) {
		Activity act = getActivity();
		AuthMessage auth = MasterApplication.getAuthMessage(act);
		// Any of these three auth codes blocks both the chat and the detail path, and the dialog
		// is given the whole auth message.
		if (auth.getAuth_code() == 11003 || auth.getAuth_code() == 11004 || auth.getAuth_code() == 11006) {
			DialogUtils.showAuthFailDialog(auth, act);
		} else if (type == 20) {
			// For type 20, AppState.questionAnswer is set with the logged-in mechanic's uid before
			// the chat starts.
			AppState.questionAnswer = new QuestionAnswer();
			AppState.questionAnswer.setQuestionBean(question);
			AppState.questionAnswer.setUid(MasterApplication.getUser(act).getUid());
			startActivity(new Intent(act, ChatActivity.class).putExtra("is_expert", false));
		} else {
			// The detail screen gets only the question id and type "40".
			startActivity(new Intent(act, QuestionDetailslActivity.class).putExtra("type", "40")
					.putExtra("question_id", question.getQuestion_id()));
		}
	}

	@Override
	public void onResponse(String result, String tag, Header[] headers) {
		Activity act = getActivity();
		// A reply that arrives after the fragment has left its activity is dropped before any view
		// work.
		if (act == null) return;
		listView.stopRefresh();
		listView.stopLoadMore();
		// handleAuthJson sees every reply before its code is checked, failed ones included.
		DialogUtils.handleAuthJson(result, act);
		QuestionListBeanRequest page = new Gson().fromJson(result, QuestionListBeanRequest.class);
		if (page.getCode() != 0) {
			ToastUtils.showToast(act, page.getMessage());
			return;
		}
		// The tag decides clearing, not nextMax: a load-more reply appends even if a refresh has
		// reset nextMax meanwhile.
		if ("firstData".equals(tag)) {
			adapter.clearQuestions();
		}
		adapter.addQuestions(page.getResult().getData());
		// nextMax takes next_max from every successful page, even an empty one.
		nextMax = page.getResult().getNext_max();
		listView.setPullLoadEnable(page.getResult().getHas_next() != 0);
	}

	@Override
	public void onFailure(int code, String tag) {
		// A failure stops the spinners and, while the fragment is attached, shows the network
		// toast. nextMax stays as it was.
		listView.stopRefresh();
		listView.stopLoadMore();
		if (getActivity() != null) ToastUtils.showToast(getActivity(), getString(R.string.network));
	}

	@Override
	public void onRefresh() {
		requestFirstPage();
	}

	@Override
	public void onLoadMore() {
		// The "loadData" tag makes the reply append after the rows already shown.
		request("loadData");
	}
}
