/*
 * Pages through questions for the "mbflag" mode ten at a time, starting from the first page stored
 * under the "answer" cache key. An empty maxId marks a first-page load: the adapter is cleared and
 * a non-empty reply is written back to that cache. Pull-to-refresh and load-more each post
 * requestList after 500 ms. onResponse, the HTTP callback, stops both spinners, chooses the list
 * or error panel and passes the body to handleResponse, which appends rows and moves the cursor.
 */
package com.eldara.master.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eldara.master.AppState;
import com.eldara.master.R;
import com.eldara.master.adapter.QuestionListAdapter;
import com.eldara.master.common.CacheUtils;
import com.eldara.master.model.QuestionAnswer;
import com.eldara.master.model.QuestionBean;
import com.eldara.master.service.QuestionListParser;
import com.eldara.master.utils.HttpCallback;
import com.eldara.master.widget.refresh.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

/**
 * 答题量
 */
public class QuestionAnswerListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, HttpCallback, XListView.OnLoadMoreListener{

	private LinearLayout backLayout;
	private ProgressBar progressBar;
	private LinearLayout networkLayout;
	private TextView networkText;
	private XListView listView;
	private LinearLayout noneLayout ;
	private TextView noneText ;
	private ImageView noneImage;
	private TextView titleView;
	
	private QuestionListAdapter adapter;
	private Context context = this;
	private Handler handler;
	
	/**
	 * Becomes false when a page is empty or its last item reports has_next 0.
	 */
	boolean hasMore = true;
	/**
	 * Filled from the "answer" cache entry in loadCache before it is read.
	 */
	private String cachedJson;
	String maxId = "";
	private int mbFlag;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_list);
		initViews();
		loadCache();
	}

	public void initViews() {
		backLayout = (LinearLayout) findViewById(R.id.ll_back);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		networkLayout = (LinearLayout) findViewById(R.id.ll_network);
		networkText = (TextView) findViewById(R.id.tv_network);
		listView = (XListView) findViewById(R.id.listView);
		noneLayout = (LinearLayout) findViewById(R.id.ll_none);
		noneText = (TextView) findViewById(R.id.tv_none);
		noneImage = (ImageView) findViewById(R.id.iv_none);
		titleView = (TextView) findViewById(R.id.tv_title);
		
		networkText.setOnClickListener(this);
		noneText.setText("暂无问题");
		noneImage.setImageResource(R.drawable.none_notice);
		listView.setOnItemClickListener(this);
		backLayout.setOnClickListener(this);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		
		handler = new Handler();
		
		// The "mbflag" extra must be present and numeric, or parseInt throws. It chooses the
		// title, the empty text, the adapter mode and the request's mbflag.
		mbFlag = Integer.parseInt(getIntent().getStringExtra("mbflag"));
		
		if(mbFlag == 0){
			titleView.setText("答题量");
			noneText.setText("暂无回答");
		}else{
			titleView.setText("被采纳");
			noneText.setText("暂无已采纳回答");
		}
		
		adapter = new QuestionListAdapter(context, screenWidth, screenHeight,mbFlag);
		listView.setAdapter(adapter);
		listView.startRefresh();
	}
	
	public void loadCache() {

		// Called after initViews with maxId still empty, so cached rows show as a first page. The
		// cursor they leave is reset by onRefresh before the network request.
		cachedJson = CacheUtils.getValue(context, "answer", "").toString();
		if (!cachedJson.equals("")) {
			handleResponse(cachedJson);
		}
	}
	
	public void requestList() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("limit", "10");
		if(!maxId.equals("")){
			params.put("max", maxId);
		}
		// This sends the mbflag taken from the extra.
		params.put("mbflag", String.valueOf(mbFlag));
		params.put("type", String.valueOf(8));
		
		httpHelper.request("", "http://api.service.example/api1.2/qa/getquestionlist/", params, this);
	}
	
	
	@Override
	public void onResponse(String json, String tag) {
		
		stopLoading();
		// Without a body, only a first-page load shows the error panel. A failed later page keeps
		// the rows already shown.
		if (json == null) {
			if(maxId.equals("")){
				showNetworkError();
			}
		} else {
			// The list is made visible before parsing so that an empty first page can then switch
			// to the no-data panel.
			showList();
			handleResponse(json);
		}
	}
	
	public void handleResponse(String json) {
		
		if(maxId.equals("")){
			hasMore = true;
			adapter.clearItems();
		}
		
		// The parser also receives the current cursor. Zero items mark the end of paging, and on a
		// first page they show the empty panel.
		List<QuestionBean> questionLIst = QuestionListParser.parse(json, context, maxId);
		if(questionLIst.size() == 0){
			listView.showNoMore();
			hasMore = false;
			if(maxId.equals("")){
				showNoData();
			}
			
		}else{
			// Writes the cache only for a non-empty first page, so the stored rows survive an
			// empty reply.
			if(maxId.equals("")){
				CacheUtils.putValue(context, "answer", json);
			}
			adapter.addItems(questionLIst);
			adapter.notifyDataSetChanged();
			
			// The next cursor is the last item's next_max. If that item has next_max 120 and
			// has_next 0, maxId becomes "120", hasMore turns false and the footer shows "no more".
			maxId = String.valueOf(questionLIst.get(questionLIst.size()-1).getNext_max());
			
			if(questionLIst.get(questionLIst.size()-1).getHas_next() == 0){
				hasMore = false;
				listView.showNoMore();
				
			}else{
				hasMore = true;
				listView.showLoadMore();
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(context);
		
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
		
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ll_back:
			finish();
			break;
		case R.id.tv_network:
			requestList();
			break;
		}
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		
		// The lookup uses position minus one, so list position 1 maps to adapter item 0.
		QuestionBean question = adapter.getQuestion(position-1);
		// Only type 1 rows open details. The row is stored in the shared AppState.currentQuestion,
		// which is created here when null, and the detail screen gets type "0".
		if(question.getType() == 1){
			if(AppState.currentQuestion == null){
				AppState.currentQuestion = new QuestionAnswer();
			}
			AppState.currentQuestion.setQuestionBean(question);
			Intent intent = new Intent(context, QuestionDetailslActivity.class);
			intent.putExtra("type", String.valueOf(0));
			context.startActivity(intent);
		}
	}
	
	
	public void showNetworkError() {
		listView.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		networkLayout.setVisibility(View.VISIBLE);
		networkText.setOnClickListener(this);
		noneLayout.setVisibility(View.GONE);
	}
	
	public void showList() {
		listView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		networkLayout.setVisibility(View.GONE);
		noneLayout.setVisibility(View.GONE);
	}
	
	public void showNoData() {
		listView.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		networkLayout.setVisibility(View.GONE);
		noneLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onRefresh() {
		handler.postDelayed(new Runnable() {
			public void run() {
					// Resetting the cursor here makes the reply clear and replace the list rather
					// than append.
					maxId = "";
					requestList();
			}
		}, 500);
	}
	
	private void stopLoading() {
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	@Override
	public void onLoadMore() {
		handler.postDelayed(new Runnable() {
			public void run() {
					// Leaves maxId as set by the last page, so the request fetches the rows that
					// follow it.
					requestList();
			}
		}, 500);
		
	}
}
