/*
 * Shows a paged list of questions in a fragment, with a cached first page, pull-to-refresh,
 * scroll-to-load-more and taps that open a detail or chat screen. loadData builds the views and
 * replays the JSON cached under TAG through loadFromJson. Refresh and retry go through
 * loadFirstPage and scrolling goes through loadNextPage; both pass this fragment as the callback,
 * so their results land in onSuccess or onFail. The nextMax cursor links pages: each successful
 * page stores the server's next_max, loadNextPage sends it as "max", and a fresh first page resets
 * it to empty. The canRefresh and canLoadMore flags gate the delayed refresh and load-more
 * runnables, and logout or user update blanks the cache.
 */
package com.eldara.master.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldara.log.BcbLogger;
import com.eldara.master.AppState;
import com.eldara.master.MasterApplication;
import com.eldara.master.R;
import com.eldara.master.adapter.QuestionListAdapter;
import com.eldara.master.listener.OnSelectListener;
import com.eldara.master.listener.OnValueChangeListener;
import com.eldara.master.manager.UserNotifier;
import com.eldara.master.common.CacheUtils;
import com.eldara.master.common.DialogUtils;
import com.eldara.master.common.TimeUtil;
import com.eldara.master.model.QuestionAnswer;
import com.eldara.master.model.QuestionBean;
import com.eldara.master.model.UserBean;
import com.eldara.master.ui.ChatActivity;
import com.eldara.master.ui.QuestionDetailslActivity;
import com.eldara.master.utils.ToastUtils;
import com.eldara.master.widget.CustomSwipeToRefresh;
import com.eldara.master.widget.refresh.XListView;
import com.blueware.agent.android.instrumentation.GsonInstrumentation;
import com.google.gson.Gson;
import com.loopj.http.bcb.CMJsonCallback;
import com.loopj.http.bcb.CMRequestType;
import com.loopj.http.entity.MasterQuesionDataBean;
import com.loopj.http.entity.MasterQuestionData;
import com.loopj.http.entity.MasterQuestionEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

public class MasterHelpQuestionFragment2 extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,View.OnClickListener, UserNotifier.UserListener, XListView.OnLoadMoreListener,CMJsonCallback {
	private static final String TAG = MasterHelpQuestionFragment2.class.getSimpleName();
	private View rootView;
	private XListView listView;
	private Context context;




	private LinearLayout emptyLayout;
	private TextView emptyText;

	private QuestionListAdapter adapter;
	private LinearLayout networkErrorLayout;
	private Handler handler;
	private QuestionBean selectedQuestion;
	/**
	 * Starts empty and is handed to the adapter once; after that, rows are added and removed only
	 * through the adapter's addItems and clearItems.
	 */
	private List<MasterQuesionDataBean> questions=new ArrayList<MasterQuesionDataBean>();
	private TextView retryButton;



	private boolean viewCreated=false;
	/**
	 * JSON of the last non-empty first page, read from CacheUtils at start or written after a
	 * successful first load; onFail checks whether it is empty to decide between an error screen
	 * and keeping the rows on display.
	 */
	private String cachedData;
	private CustomSwipeToRefresh swipeRefreshLayout;

	private LinearLayout rootLayout;
	/**
	 * Paging cursor sent as "max"; an empty string means the next request starts over from the
	 * first page.
	 */
	private String nextMax="";


	private boolean canRefresh=true;
	private boolean canLoadMore=true;

	@Override
	protected void loadData() {
		// Runs only while an activity is attached; initViews must come before loadCachedQuestions
		// because loadFromJson writes into the adapter and listView that initViews creates.
		if((!viewCreated||!isVisibleToUser)&&getActivity()!=null){
			initViews();
			loadCachedQuestions();
		}
	}

	/**
	 * Requests the first page of 20 with no "max" cursor; it reads the context field, so initViews
	 * must already have run.
	 */
	private void loadFirstPage(){
		FragmentActivity activity = getActivity();
		if(activity!=null){
			HashMap<String,String>map=new HashMap<>();
			map.put("uid", MasterApplication.uid);
			map.put("limit","20");
			map.put("type","18");
			// An exception thrown while sending is logged and not rethrown, so neither onSuccess
			// nor onFail is called from this method.
			try {
				httpSender.getWithTokenOnUI(context,
						CMRequestType.GET_FRIST_RESOLVED_QUESTION_LIST,map, "MNQW23XCVOPa",this);
			} catch (Exception e) {
				BcbLogger.debug("", e);
			}
		}
	}

	private void loadNextPage(){
		FragmentActivity activity = getActivity();
		if(activity!=null){
			HashMap<String,String>map=new HashMap<>();
			map.put("uid", MasterApplication.uid);
			map.put("limit","20");
			map.put("type","18");
			// Continues from the cursor stored by the last successful page.
			map.put("max",nextMax);
			try {
				httpSender.getWithTokenOnUI(context, CMRequestType.GET_NEXT_RESOLVED_QUESTION_LIST,map, "MNQW23XCVOPa",this);
			} catch (Exception e) {
				BcbLogger.debug("", e);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView= LayoutInflater.from(getActivity()).inflate(R.layout.fragment_master_help_question, null);


		// Set before loadData so that loadData sees the view as created.
		viewCreated=true;
		loadData();
		return rootView;
	}

	private void loadCachedQuestions() {
		try {
			// The default "" means a missing entry yields an empty string; if the read throws,
			// cachedData keeps its previous value.
			cachedData=CacheUtils.getValue(getActivity(), TAG,"").toString();
		} catch (Exception e) {
			BcbLogger.debug("", e);
		}
		if(!TextUtils.isEmpty(cachedData)){
			loadFromJson(cachedData);
		}
	}

	private void loadFromJson(String results) {
		MasterQuestionEntity entity=null;
		try {
			Gson gson=new Gson();
			// gson was just created and is never null, so the instrumented branch is the one that
			// runs.
			entity = (MasterQuestionEntity) (gson!=null ? GsonInstrumentation.fromJson(gson, results, MasterQuestionEntity.class):((Gson) gson).fromJson(results, MasterQuestionEntity.class));
		} catch (Exception e) {
			BcbLogger.debug("", e);
		}
		if(entity!=null){
			// Code 0 means success; the page's rows are appended, the cursor is saved, and
			// has_next 0 turns load-more off while any other value turns it on.
			if(entity.getCode()==0){
				MasterQuestionData datas = entity.getResult();
				if(datas!=null){
					List<MasterQuesionDataBean> questions = datas.getData();

					adapter.addItems(questions);
					nextMax=datas.getNext_max();
					int has_next = datas.getHas_next();
					if(has_next==0){
						listView.disableLoadMore();
						canLoadMore=false;
					}else{
						listView.enableLoadMore();
						canLoadMore=true;
					}
				}

			}else{
				// A non-zero code shows the server's message as a toast and leaves the list
				// unchanged.
				ToastUtils.showToast(context, entity.getMessage());
			}
		}
	}

	private void initViews() {
		// The handler created here runs the delayed refresh and load-more runnables.
		handler = new Handler();
		context = getActivity();
		emptyLayout = (LinearLayout) rootView.findViewById(R.id.ll_empty);
		emptyText=(TextView) rootView.findViewById(R.id.tv_empty);
		retryButton=(TextView) rootView.findViewById(R.id.tv_retry);
		networkErrorLayout = (LinearLayout) rootView.findViewById(R.id.ll_network);
		swipeRefreshLayout = (CustomSwipeToRefresh) rootView.findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout.setOnRefreshListener(this);

		rootLayout = (LinearLayout) rootView.findViewById(R.id.ll_root);
		listView = (XListView) rootView.findViewById(R.id.listView);
		listView.setOnLoadMoreListener(this);
		listView.setPullLoadEnable(true);
		listView.resetFooter();


		emptyText.setText("暂无问题");
		// After this registration, logout and user-update events blank the cached page.
		UserNotifier.getInstance().addListener(this);
		adapter=new QuestionListAdapter(getActivity(), R.layout.activity_question_item, questions,imageOptions,"18");

		listView.setAdapter(adapter);

		adapter.setItemClickListener(new OnSelectListener(){
			@Override
			public void onSelect(int position) {
				MasterQuesionDataBean question_record=(MasterQuesionDataBean) adapter.getItem(position);
				if(question_record!=null){
					// One QuestionBean is created and reused for every tap, and each tap
					// overwrites its fields before it is sent to the detail screen with request
					// code 101.
					if(selectedQuestion==null){
						selectedQuestion=new QuestionBean();
					}
					selectedQuestion.setQuestion_id(question_record.getQuestion_id());
					selectedQuestion.setUser_name(question_record.getUser_name());
					selectedQuestion.setHas_reward(question_record.getHas_reward());
					selectedQuestion.setReward(question_record.getReward());
					selectedQuestion.setQuestion_content(question_record.getQuestion_content());
					selectedQuestion.setAttachs_small(question_record.getAttachs_small());
					selectedQuestion.setAttachs_big(question_record.getAttachs_big());
					selectedQuestion.setAppend(question_record.getAppend());
					selectedQuestion.setAdd_time(question_record.getAdd_time());
					selectedQuestion.setSeries_name(question_record.getSeries_name());
					selectedQuestion.setBrand_name(question_record.getBrand_name());
					selectedQuestion.setUid(question_record.getUid());
					selectedQuestion.setAvatar_file_small(question_record.getAvatar_file_small());
					selectedQuestion.setIs_expert(question_record.is_expert());
					selectedQuestion.setBest_answer(question_record.getBest_answer());
					selectedQuestion.setPoint(question_record.getPoint());
					selectedQuestion.setSettle_type(question_record.getSettle_type());
					selectedQuestion.setIs_closed(question_record.getIs_closed());
					FragmentActivity activity = getActivity();
					if(activity!=null){
						Intent intent = new Intent(activity, QuestionDetailslActivity.class);

						intent.putExtra("questionBean", selectedQuestion);
						intent.putExtra("type", String.valueOf(0));
						intent.putExtra("is_master", true);
						intent.putExtra("question_id", question_record.getQuestion_id());
						startActivityForResult(intent,101);
					}
				}
			}
		});
		adapter.setAskClickListener(new OnValueChangeListener(){

			@Override
			public void onValueChanged(int position) {
				FragmentActivity activity = getActivity();
				if(activity!=null){
					// Users whose auth code is one of these three values get the auth-failure
					// dialog instead of the chat screen.
					if(MasterApplication.getAuthInfo(activity).getAuth_code()==11003
							||MasterApplication.getAuthInfo(activity).getAuth_code()==11004
							||MasterApplication.getAuthInfo(activity).getAuth_code()==11006){
						DialogUtils.showAuthFailDialog(MasterApplication.getAuthInfo(activity), activity);
					}else{
						MasterQuesionDataBean question_record=(MasterQuesionDataBean) adapter.getItem(position);
						if(question_record!=null){
							if(selectedQuestion==null){
								selectedQuestion=new QuestionBean();
							}
							// Only a subset of fields is copied here, so the reused QuestionBean
							// keeps any other fields from an earlier tap.
							selectedQuestion.setUser_name(question_record.getUser_name());
							selectedQuestion.setQuestion_content(question_record.getQuestion_content());
							selectedQuestion.setQuestion_id(question_record.getQuestion_id());
							selectedQuestion.setUid(question_record.getUid());
							selectedQuestion.setAvatar_file_small(question_record.getAvatar_file_small());
							selectedQuestion.setIs_expert(question_record.is_expert());
							selectedQuestion.setIs_closed(question_record.getIs_closed());
							// The question reaches the chat screen through the shared
							// AppState.questionAnswer; the intent carries only the is_expert and
							// is_master flags.
							AppState.questionAnswer=new QuestionAnswer();
							AppState.questionAnswer.setQuestionBean(selectedQuestion);
							AppState.questionAnswer.setUid((MasterApplication.getUser(getActivity()).getUid()));
							Intent intent = new Intent(getActivity(), ChatActivity.class);
							intent.putExtra("is_expert", selectedQuestion.is_expert());
							intent.putExtra("is_master", true);
							startActivity(intent);
						}
					}
				}
			}

		});
	}
	/**
	 * The error layout is the only state that attaches the retry click handler.
	 */
	public void showNetworkError(){
		listView.setVisibility(View.GONE);
		networkErrorLayout.setVisibility(View.VISIBLE);
		retryButton.setOnClickListener(this);
		emptyLayout.setVisibility(View.GONE);
		swipeRefreshLayout.setVisibility(View.GONE);
	}
	public void showList(){
		listView.setVisibility(View.VISIBLE);
		networkErrorLayout.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.GONE);
		swipeRefreshLayout.setVisibility(View.GONE);
	}
	public void showEmpty(){
		listView.setVisibility(View.GONE);
		networkErrorLayout.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.VISIBLE);
		swipeRefreshLayout.setVisibility(View.VISIBLE);
	}
	/**
	 * Stops both XListView indicators, stamps the refresh time and schedules the swipe spinner to
	 * stop.
	 */
	private void finishLoading() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(TimeUtil.currentTimeString());
		stopRefreshLater();
	}
	private void stopRefreshLater(){
		// The swipe spinner stays visible for one more second after loading ends.
		swipeRefreshLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				swipeRefreshLayout.setRefreshing(false);
			}
		}, 1000);
	}
	@Override
	public void onSuccess(String msg, Object response, Header[] headers) {
		// Any successful response switches to the list state and stops the indicators before the
		// message is checked.
		showList();
		finishLoading();
		if(response!=null){

			// The msg string tells first-page responses apart from next-page responses.
			if("getquestionlist_frist".equals(msg)){
				Gson gson=new Gson();
				// The response arrives as a parsed entity, so it is turned back into JSON for the
				// cache.
				String json = (gson!=null ? GsonInstrumentation.toJson(gson, response) :((Gson) gson).toJson(response));
				MasterQuestionEntity entity=(MasterQuestionEntity) response;
				canRefresh=true;
				if(entity!=null){
					if(entity.getCode()==0){
						listView.disableLoadMore();
						canLoadMore=true;
						// A successful first page replaces the rows instead of appending to them.
						adapter.clearItems();
						MasterQuestionData datas = entity.getResult();
						if(datas!=null){
							List<MasterQuesionDataBean> questions = datas.getData();
							// An empty first page shows the empty state, turns paging off and
							// leaves both the cache and the cursor unchanged.
							if(questions.size()!=0){
								adapter.addItems(questions);
								// Only a non-empty first page is cached, and that is what
								// loadCachedQuestions replays on the next start.
								CacheUtils.putValue(context, TAG, json);
								cachedData=json;
								nextMax=datas.getNext_max();
								int has_next = datas.getHas_next();
								if(has_next==0){
									listView.disableLoadMore();
									canLoadMore=false;
								}else{
									listView.enableLoadMore();
									canLoadMore=true;
								}
							}else{
								canLoadMore=false;
								showEmpty();
							}
						}
					}else{
						ToastUtils.showToast(getActivity(), entity.getMessage());
					}

				}
			}
			if("getquestionlist_next".equals(msg)){
				MasterQuestionEntity entity=(MasterQuestionEntity) response;
				canLoadMore=true;
				if(entity!=null){
					if(entity.getCode()==0){
						listView.disableLoadMore();
						canLoadMore=true;
						MasterQuestionData datas = entity.getResult();
						if(datas!=null){
							// An empty next page turns paging off without moving the cursor.
							if(datas.getData().size()==0){
								canLoadMore=false;
							}else{
								adapter.addItems(datas.getData());
								nextMax=datas.getNext_max();
								int has_next = datas.getHas_next();
								if(has_next==0){
									listView.disableLoadMore();
									canLoadMore=false;
								}else{
									listView.enableLoadMore();
									canLoadMore=true;
								}
							}
						}
					}else{
						ToastUtils.showToast(getActivity(), entity.getMessage());
					}
				}
			}
		}
	}

	@Override
	public void onFail(String msg, int statusCode, String responseString, Header[] headers) {
		// Both flags are set again so that a later pull or scroll can retry.
		finishLoading();
		canRefresh=true;
		canLoadMore=true;
		// The error screen appears only when nothing is cached; otherwise the cached rows stay on
		// display.
		if(cachedData.equals("")){
			showNetworkError();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_retry:
				// Retrying resets the cursor so that the reload starts from the top.
				nextMax="";
				loadFirstPage();
				break;
		}
	}


	@Override
	public void onRefresh() {
		// After 500 ms the indicators are stopped in every case, but a new first-page request is
		// sent only when canRefresh is true; canRefresh is cleared here and set again by a
		// first-page success or by onFail.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				finishLoading();
				if(canRefresh){
					nextMax="";
					canRefresh=false;
					loadFirstPage();
				}
			}
		}, 500);
	}

	/**
	 * canLoadMore is cleared before the request and set again in onSuccess or onFail. This
	 * keeps repeated scroll-to-bottom events from sending duplicate next-page requests.
	 */
	@Override
	public void onLoadMore() {
		// While canLoadMore is false, for example after a page with has_next 0, the delayed
		// runnable does nothing.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(canLoadMore){
					canLoadMore=false;
					loadNextPage();
				}
			}
		}, 500);
	}

	@Override
	public void onUserUpdate() {
		FragmentActivity activity = getActivity();
		if(activity!=null){
			// Writing "" makes loadCachedQuestions skip the cache on the next start; rows already
			// shown in the adapter are not touched.
			CacheUtils.putValue(activity, TAG, "");
		}
	}

	@Override
	public void onUserLogin(UserBean user) {

	}

	@Override
	public void onUserLogout() {
		FragmentActivity activity = getActivity();
		if(activity!=null){
			// Logout clears the cached page in the same way as a user update.
			CacheUtils.putValue(activity, TAG, "");
		}
	}

	@Override
	public void onRegion() {

	}
}
