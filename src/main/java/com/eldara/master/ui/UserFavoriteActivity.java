/*
 * Shows the signed-in user's favourited questions as a paged, pull-to-refresh list and lets the
 * user open, answer or delete each one. onRefresh, onLoadMore and the reload button all lead to
 * loadFirstPage or loadNextPage, whose replies come back to onResponse and are told apart by their
 * tag. The canRefresh and canLoadMore flags are shared across these paths so that only one request
 * of each kind runs at a time. nextMax carries the paging cursor from one reply to the next
 * request, and three panels (list, network error, loading) are switched so that only one shows at
 * a time.
 */
package com.eldara.master.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldara.log.BcbLogger;
import com.eldara.master.AppState;
import com.eldara.master.MasterApplication;
import com.eldara.master.R;
import com.eldara.master.adapter.QuestionAdapter2;
import com.eldara.master.common.DialogUtils;
import com.eldara.master.common.TimeUtil;
import com.eldara.master.listener.OnIndexChangeListener;
import com.eldara.master.listener.OnSelectListener;
import com.eldara.master.listener.OnValueChangeListener;
import com.eldara.master.model.QuestionAnswer;
import com.eldara.master.model.QuestionBean;
import com.eldara.master.model.QuestionListBeanRequest;
import com.eldara.master.utils.HttpApi;
import com.eldara.master.utils.HttpCallback;
import com.eldara.master.utils.ToastUtils;
import com.eldara.master.widget.refresh.XListView;
import com.blueware.agent.android.instrumentation.GsonInstrumentation;
import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.google.gson.Gson;
import com.loopj.http.entity.Config;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class UserFavoriteActivity extends BaseActivity implements OnClickListener,
                                                            HttpCallback, XListView.OnLoadMoreListener {

	private TextView         emptyView;
	private TextView         retryView;
	private XListView listView;
	
	private Handler        handler;
	/**
	 * Guard flags: each is cleared when its request starts and set again when a reply or failure
	 * arrives, so repeated triggers are ignored while a request is running.
	 */
	private boolean canRefresh = true;
	private boolean canLoadMore = true;
	
	private int         clickedPosition;
	private QuestionAdapter2 adapter;
	/**
	 * Paging cursor from the last successful page; it is reset to empty before every first-page
	 * load and sent as "max" by loadNextPage.
	 */
	private String              nextMax = "";
	protected HttpApi http= new HttpApi();
	private LinearLayout networkLayout;
	private LinearLayout loadingLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_user_favorite);
	    setTitlePadding(findViewById(R.id.root_remen));
	    ImageLoader imageLoader = ImageLoader.getInstance();
		DisplayImageOptions options = new DisplayImageOptions.Builder()
	    .cacheInMemory(true)
		.cacheOnDisc(true)
		.displayer(new RoundedBitmapDisplayer(0))
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
	    handler = new Handler();
	    listView = (XListView) findViewById(R.id.listView);
	    loadingLayout = (LinearLayout) findViewById(R.id.ll_list_loading);
	    networkLayout = (LinearLayout)findViewById(R.id.ll_network);
	    emptyView = (TextView) findViewById(R.id.tv_empty);
	    retryView = (TextView)findViewById(R.id.btn_reload);
	    emptyView.setText("暂无数据");

	    
	    adapter = new QuestionAdapter2(this, imageLoader, options);
		// Load-more stays off until a first page reports has_next other than 0.
		listView.disableLoadMore();
		listView.setAdapter(adapter);
		// The adapter also acts as the list's scroll listener.
		listView.setOnScrollListener(adapter);
		// Routes the list's refresh and load-more gestures to onRefresh and onLoadMore.
		listView.setListener(this);
		listView.autoRefresh();
		findViewById(R.id.title_back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView title = (TextView) findViewById(R.id.title_text);
		title.setText("我的收藏");
		adapter.setOnItemClickListener(new OnSelectListener() {
			
			@Override
			public void onSelect(int position) {
				// Saved so the clicked row's QuestionBean can be looked up; it is also the row
				// index the adapter reported.
				clickedPosition = position;
				QuestionBean item = adapter.getQuestion(clickedPosition);
				if(UserFavoriteActivity.this!=null){					
					Intent intent = new Intent(UserFavoriteActivity.this,
											QuestionDetailslActivity.class);
							intent.putExtra("questionBean", item);
							intent.putExtra("type", String.valueOf(0));
							// Chat is allowed unless answer_permission is exactly "0"; a null
							// permission also counts as allowed.
							intent.putExtra("is_can_chat", "0".equals(item.getAnswer_permission())?false:true);
					startActivityForResult(intent, 101);
				}
			}
		});
		
		adapter.setOnAskClickListener(new OnValueChangeListener() {
			
			@Override
			public void onValueChanged(int value) {
				UserFavoriteActivity context = UserFavoriteActivity.this;
				if(context!=null){
					// For these three auth codes the auth-failure dialog is shown in place of any
					// answer flow.
					if(MasterApplication.getAuthInfo(context).getAuth_code()==11003 
							|| MasterApplication.getAuthInfo(context).getAuth_code()==11004
							|| MasterApplication.getAuthInfo(context).getAuth_code()==11006){
								DialogUtils.showAuthFailDialog(MasterApplication.getAuthInfo(context), context);
							}else{
						QuestionBean	questionBean = adapter.getQuestion(value);
								//私聊权限并提示
							if("0".equals(questionBean.getAnswer_permission())){
								Config config = MasterApplication.getConfig(context);
								String text;
								// Uses the server-supplied limit text when a Config is cached,
								// otherwise a built-in message.
								if(config!=null){
									text = config.getRewards_grade_limit();
								}else{
									text = "您的大师榜样数量低于1个，没有权利解答车主悬赏的问题，请继续努力！";
								}
								DialogUtils.showCompleteOneDialog(new String[]{"",
									text,"确定"}, UserFavoriteActivity.this,null);
							}
								else{
									// The chosen question and the user's uid are placed in the
									// shared AppState.questionAnswer before ChatActivity is
									// started.
									AppState.questionAnswer = new QuestionAnswer();
									AppState.questionAnswer.setQuestionBean(questionBean);
									AppState.questionAnswer.setUid(MasterApplication.getUser(context).getUid());
									Intent intent = new Intent(context,ChatActivity.class);
									intent.putExtra("is_expert", false);
									startActivity(intent);
								}
							}
										
			}
		}
	});
		
		adapter.setOnItemLongClickListener(new OnIndexChangeListener() {
			
			@Override
			public void onIndexChanged(final int value) {
				// A long press opens a delete menu, and only its delete button does anything.
				DialogUtils.showDeleteMenuDialog(UserFavoriteActivity.this,new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						switch(v.getId()){
						case R.id.delete_btn:
							final QuestionBean question = (QuestionBean)adapter.getItem(value);
							HashMap<String, String> params = new HashMap<String, String>();
							// The server is asked to drop the favourite by question id.
							params.put("question_id", question.getQuestion_id());
							http.get("", "http://api.backend.example/api6.1/mechanic/del_favorite", params, new HttpCallback() {
								
								@Override
								public void onResponse(String responseString, String tag, Header[] responseArray) {
									try {
										JSONObject	json = JSONObjectInstrumentation.init(responseString);
										String code = json.getString("code");
										// The row is removed from the adapter only when the server
										// replies with code "0"; other codes and unparsable
										// replies leave the list unchanged.
										if("0".equals(code)){
											 adapter.removeQuestion(value);
										}
									} catch (JSONException e) {
										BcbLogger.debug("", e);
									}
								}
								
								@Override
								public void onFailure(int statusCode, String error) {
									ToastUtils.showToast(UserFavoriteActivity.this, "删除失败");
								}
							});
							break;
						}

					}
				});
			}
		});
	    
	    
	}

	/**
	 * Shows the network error panel and wires the reload button back to onClick, which reloads the
	 * first page.
	 */
	public void showNetworkError() {	  
	    listView.setVisibility(View.GONE);
	    networkLayout.setVisibility(View.VISIBLE);
	    retryView.setOnClickListener(this);
	    loadingLayout.setVisibility(View.GONE);
	}
	public  void showList(){
		listView.setVisibility(View.VISIBLE);
		networkLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.GONE);
	}
	public void showEmpty(){
		listView.setVisibility(View.GONE);
		networkLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
	}
	
	
    @Override
    public void onRefresh() {
	// Loads the first page after a short delay; canRefresh keeps
	// first-page requests from overlapping.
	handler.postDelayed(new Runnable() {

	    @Override
	    public void run() {
		if (canRefresh) {
		    nextMax = "";
		    canRefresh = false;
		    	loadFirstPage();
			}
	    }
	}, 500);
    }
    /**
     * Stops both list spinners whichever request finished and stamps the refresh time.
     */
    private void finishLoading() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(TimeUtil.currentTimeString());
}  
    
    @Override
    public void onLoadMore() {
	// Waits 500 ms, then fetches the next page only if no other next-page request is running.
	handler.postDelayed(new Runnable() {

	    @Override
	    public void run() {
		if (canLoadMore) {
		    canLoadMore = false;
		    	loadNextPage();
			}
	    }
	}, 500);
    }
    /**
     * Requests a page of 20 of question type 6 with no "max" cursor, so the server returns the
     * first page.
     */
    public void loadFirstPage() {
    	HashMap<String, String> params = new HashMap<String, String>();
    	params.put("limit", "20");
    	params.put("type", String.valueOf(questionType));
		http.get("firstData", "http://api.backend.example/api6.1/qa/getquestionlist/", params, this);
	}
    private int questionType = 6;
    /**
     * Same request as loadFirstPage plus the saved cursor, so the server continues after the last
     * item shown.
     */
    public void loadNextPage() {
    	HashMap<String, String> params = new HashMap<String, String>();
    	params.put("limit", "20");
    	params.put("type", String.valueOf(questionType));
    	params.put("max", nextMax);
		http.get("loadData", "http://api.backend.example/api6.1/qa/getquestionlist/", params, this);
	}
    
	@Override
	public void onResponse(String responseString, String tag, Header[] responseArray) {
		 // First-page reply: the list is cleared and rebuilt, and canRefresh is released before
		 // the body is parsed.
		 if(tag.equals("firstData")){
			finishLoading();
			showList();
			canRefresh = true;
			Gson gson = new Gson();
			// gson is always a Gson, so parsing always goes through GsonInstrumentation.fromJson.
			QuestionListBeanRequest response = (QuestionListBeanRequest) (!(gson instanceof Gson)
					? gson.fromJson(responseString, QuestionListBeanRequest.class)
					: GsonInstrumentation.fromJson((Gson) gson, responseString, QuestionListBeanRequest.class));
			// If the body parses to null, nothing else changes after the list was shown above.
			if (response!=null) {
				if (response.getCode()==0) {
					listView.disableLoadMore();
					canLoadMore = true;
					adapter.clearQuestions();
					// An empty first page turns load-more off and swaps the list out for the empty
					// panel.
					if(response.getResult().getData().size()==0){
						canLoadMore = false;
	                    showEmpty();
					}else{
						adapter.addQuestions(response.getResult().getData());
						nextMax = response.getResult().getNext_max();
						// For example, has_next 1 with next_max "123" enables load-more, and the
						// next request sends max=123.
						if(response.getResult().getHas_next()==0){
							listView.disableLoadMore();
							canLoadMore = false;
						}else{
							listView.enableLoadMore();
							canLoadMore = true;
						}
					}
				} else {
					// A nonzero code hides the list and toasts the server's message.
					showEmpty();
					ToastUtils.showToast(this, response.getMessage());
				}
			}
		}else if(tag.equals("loadData")){
			finishLoading();
			// Next-page reply: rows are appended, never cleared.
			canLoadMore = true;
			Gson gson = new Gson();
			QuestionListBeanRequest response = (QuestionListBeanRequest) (!(gson instanceof Gson)
					? gson.fromJson(responseString, QuestionListBeanRequest.class)
					: GsonInstrumentation.fromJson((Gson) gson, responseString, QuestionListBeanRequest.class));
			if (response!=null) {
				if (response.getCode()==0) {
					listView.disableLoadMore();
					canLoadMore = true;
					// An empty next page ends paging but keeps the rows already shown on screen.
					if(response.getResult().getData().size()==0){
						canLoadMore = false;
	                    showList();
					}else{
						adapter.addQuestions(response.getResult().getData());
						nextMax = response.getResult().getNext_max();
						if(response.getResult().getHas_next()==0){
							listView.disableLoadMore();
							canLoadMore = false;
						}else{
							listView.enableLoadMore();
							canLoadMore = true;
						}
					}
				} else {
					showEmpty();
					ToastUtils.showToast(this, response.getMessage());
				}
			}
		}
	}

	@Override
	public void onFailure(int statusCode, String error) {
		 // Both guards are released so that either the reload button or a new gesture can retry.
		 finishLoading();
		 canRefresh = true;
		 canLoadMore = true;
		 showNetworkError();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_reload:
			// Same as onRefresh, but with no 500 ms delay.
			if (canRefresh) {
			nextMax = "";
			canRefresh = false;
			loadFirstPage();
			}
			break;
		default:
			break;
		}
	}

}
