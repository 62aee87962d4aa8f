/*
 * Shows a paged list of questions for the master user, refreshed by swipe or retry and extended by
 * scrolling. Requests go through httpSender, with this fragment as the callback, so onSuccess and
 * onFail handle both page kinds by matching the url string. A first-page reply replaces the list
 * and saves its JSON under TAG. At view creation loadCache rebuilds the list from that JSON, and
 * user update or logout events clear it. The cursor nextMax, the has-more flag and canRefresh are
 * shared between the delayed UI runnables and the callbacks, so one request of each kind is in
 * flight at a time.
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
import com.eldara.master.common.CacheUtils;
import com.eldara.master.common.DialogUtils;
import com.eldara.master.common.TimeUtil;
import com.eldara.master.listener.OnSelectListener;
import com.eldara.master.listener.OnValueChangeListener;
import com.eldara.master.manager.UserNotifier;
import com.eldara.master.model.QuestionAnswer;
import com.eldara.master.model.QuestionBean;
import com.eldara.master.model.UserBean;
import com.eldara.master.ui.ChatActivity;
import com.eldara.master.ui.QuestionDetailslActivity;
import com.eldara.master.utils.ToastUtils;
import com.eldara.master.widget.CustomSwipeToRefresh;
import com.eldara.master.widget.refresh.XListView;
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

/**
 * 师傅界面的帮力解惑的Fragment
 */
public class HelpQuestionFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
        UserNotifier.UserListener, XListView.OnLoadMoreListener, CMJsonCallback {

    private static final String TAG = HelpQuestionFragment.class.getSimpleName();
    /**
     * Gate for load-more. It is true while another page may exist and no next-page request is
     * pending, and onLoadMore clears it before it sends.
     */
    private boolean hasMore = true;
    private XListView listView;
    /**
     * Created in initViews on the thread that runs it, and used to delay refresh and load-more
     * work by 500 ms.
     */
    private Handler handler;

    private TextView retryButton;
    private LinearLayout networkLayout;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private CustomSwipeToRefresh swipeRefreshLayout;

    /**
     * Cleared when a swipe refresh sends the first-page request and set back when that request
     * succeeds or fails, so overlapping swipes start no second request.
     */
    private boolean canRefresh=true;
    private LinearLayout rootLayout;
    private Context context;
    /**
     * Last question-list JSON read from or written to the cache. When it is empty, a failed
     * request shows the network error layout instead of leaving the list in place.
     */
    private String cachedJson;
    private QuestionListAdapter adapter;
    /**
     * Backing list given to QuestionListAdapter, which changes it through addItems and clearItems.
     */
    private List<MasterQuesionDataBean> questionList = new ArrayList<MasterQuesionDataBean>();
    private View rootView;
    private QuestionBean selectedQuestion;
    // 列表刷新用，标志视图状态用
    private boolean isViewCreated = false;
    /**
     * Paging cursor from the last reply's next_max, sent as "max" by loadNextPage. An empty string
     * means start from the first page, and refresh and retry reset it to that.
     */
    private String nextMax = "";

    @Override
    protected void loadData() {
        // Runs when the view is not yet flagged as created or the fragment is not visible to the
        // user, and only while attached. onCreateView sets the flag first, so from there the
        // visibility flag alone decides. Nothing here calls the server: in this class the first
        // page is requested only by swipe refresh or the retry button.
        if ((!isViewCreated || !isVisibleToUser) && getActivity() != null) {
            initViews();
            loadCache();
        }
    }

    /**
     * 获取第一页问题列表
     */
    private void loadFirstPage() {
        if (getActivity() == null) {
            return;
        }
        // The first-page request sends no "max", so the server returns from the start. Up to 20
        // items with the same type value that the adapter is built with.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", MasterApplication.uid);
        params.put("limit", "20");
        params.put("type", "17");
        // Errors thrown while sending are only logged, so no callback runs and no flag is reset
        // for that attempt.
        try {
            httpSender.getWithTokenOnUI(context, CMRequestType.GET_FRIST_RESOLVED_QUESTION_LIST, params,
                    "YOUR_API_KEY", this);
        } catch (Exception e) {
            BcbLogger.debug("",e);
        }
    }

    /**
     * 根据上次返回的位置，获取以后的问题列表
     */
    private void loadNextPage() {
        if (getActivity() == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", MasterApplication.uid);
        params.put("limit", "20");
        params.put("type", "17");
        // Without this cursor the server would return the first page again. If no reply has set
        // nextMax yet, an empty value is sent.
        params.put("max", nextMax);
        try {
            httpSender.getWithTokenOnUI(context, CMRequestType.GET_NEXT_RESOLVED_QUESTION_LIST, params,
                    "YOUR_API_KEY", this);
        } catch (Exception e) {
            BcbLogger.debug("",e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = LayoutInflater.from(getActivity()).inflate(
                R.layout.fragment_master_help_question, null);// 加载页面
        // Set before loadData so its check sees the view as created.
        isViewCreated = true;
        loadData();
        return rootView;
    }

    /**
     * 读取缓存信息，主要是问题列表
     */
    private void loadCache() {
        try {
            // Reads the cached JSON with an empty default. If reading throws, cachedJson keeps its
            // previous value.
            cachedJson = CacheUtils.getValue(getActivity(),
                    TAG, "").toString();
        } catch (Exception e) {
            BcbLogger.debug("",e);
        }
        if (!TextUtils.isEmpty(cachedJson)) {
            parseQuestionList(cachedJson);
        }
    }

    /**
     * Rebuilds list state from cached JSON. It appends rather than clears, so a second call on the
     * same adapter would duplicate items. A bad JSON string is logged and ignored. A non-zero code
     * shows the server message.
     */
    private void parseQuestionList(String jsonResult) {
        MasterQuestionEntity response = null;
        try {
            Gson gson = new Gson();
            response = gson.fromJson(jsonResult, MasterQuestionEntity.class);
        } catch (Exception e) {
            BcbLogger.debug("",e);
        }
        if (response != null) {
            if (response.getCode() == 0) {
                MasterQuestionData resultData = response.getResult();
                if (resultData != null) {
                    List<MasterQuesionDataBean> itemData = resultData
                            .getData();
                    adapter.addItems(itemData);
                    nextMax = resultData.getNext_max();
                    // A has_next of 0 marks the end. For example, a cached reply with has_next 0
                    // disables load-more, so onLoadMore sends nothing until a refresh.
                    if (0==resultData.getHas_next()){
                        listView.setNoMoreData();
                        hasMore = false;
                    }else {
                        listView.setHasMore();
                        hasMore = true;
                    }
                }

            } else {
                ToastUtils.showToast(context, response.getMessage());
            }
        }
    }

    /**
     * 初始化视图信息
     */
    private void initViews() {
        handler = new Handler();
        context = getActivity();
        emptyLayout = (LinearLayout) rootView
                .findViewById(R.id.ll_empty_view);
        emptyText = (TextView) rootView.findViewById(R.id.tv_empty);
        retryButton = (TextView) rootView.findViewById(R.id.tv_retry);
        networkLayout = (LinearLayout) rootView.findViewById(R.id.ll_network);

        // 注册刷新回调
        swipeRefreshLayout = (CustomSwipeToRefresh) rootView
                .findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);

        emptyText.setText("暂无问题");

        rootLayout = (LinearLayout) rootView
                .findViewById(R.id.ll_root);

        listView = (XListView) rootView.findViewById(R.id.listView);
        listView.setOnLoadMoreListener(this);
        listView.setPullLoadEnabled(true);
        listView.setRefreshEnabled();
        // Registers for user events so cached questions are cleared on update or logout.
        UserNotifier.getInstance().addListener(this);
        adapter = new QuestionListAdapter(getActivity(),
                R.layout.activity_question_item, questionList, imageOptions,"17");
        listView.setAdapter(adapter);
        adapter.setItemClickListener(new OnSelectListener() {

            @Override
            public void onSelect(int position) {
                // The position comes from the adapter, and a null item is ignored.
                MasterQuesionDataBean questionDataBean = (MasterQuesionDataBean) adapter
                        .getItem(position);
                if (null != questionDataBean) {
                    // selectedQuestion is shared with the ask listener below and is replaced on
                    // each click, so no field carries over from the last click.
                    selectedQuestion = new QuestionBean();
                    selectedQuestion.setQuestion_id(questionDataBean.getQuestion_id());
                    selectedQuestion.setUser_name(questionDataBean.getUser_name());
                    selectedQuestion.setHas_reward(questionDataBean.getHas_reward());
                    selectedQuestion.setReward(questionDataBean.getReward());
                    selectedQuestion.setQuestion_content(questionDataBean.getQuestion_content());
                    selectedQuestion.setAttachs_small(questionDataBean.getAttachs_small());
                    selectedQuestion.setAttachs_big(questionDataBean.getAttachs_big());
                    selectedQuestion.setAppend(questionDataBean.getAppend());
                    selectedQuestion.setAdd_time(questionDataBean.getAdd_time());

                    selectedQuestion.setSeries_name(questionDataBean.getSeries_name());
                    selectedQuestion.setBrand_name(questionDataBean.getBrand_name());
                    selectedQuestion.setUid(questionDataBean.getUid());

                    selectedQuestion.setAvatar_file_small(questionDataBean.getAvatar_file_small());
                    selectedQuestion.setIs_expert(questionDataBean.is_expert());
                    selectedQuestion.setBest_answer(questionDataBean.getBest_answer());
                    selectedQuestion.setPoint(questionDataBean.getPoint());
                    selectedQuestion.setSettle_type(questionDataBean.getSettle_type());

                    FragmentActivity activity = getActivity();
                    if (null != activity) {
                        Intent intent = new Intent(activity,
                                QuestionDetailslActivity.class);
                        intent.putExtra("questionBean", selectedQuestion);
                        intent.putExtra("type", String.valueOf(0));
                        intent.putExtra("is_master", true);
                        intent.putExtra("question_id", questionDataBean.getQuestion_id());
                        // Opens details with request code 101 and marks the viewer as master
                        // through the is_master extra.
                        startActivityForResult(intent, 101);
                    }

                }
            }
        });
        adapter.setAskClickListener(new OnValueChangeListener() {

            @Override
            public void onValueChanged(int value) {
                // 未认证时提前终止
                FragmentActivity activity = getActivity();
                if (null != activity) {

                    // These three auth codes stop the action and show the auth-fail dialog instead
                    // of opening the chat.
                    if (MasterApplication.getAuthMessage(activity).getAuth_code() == 11003
                            || MasterApplication.getAuthMessage(activity).getAuth_code() == 11004
                            || MasterApplication.getAuthMessage(activity).getAuth_code() == 11006) {
                        DialogUtils.showAuthFailDialog(MasterApplication.getAuthMessage(activity), activity);
                        return;
                    }
                    MasterQuesionDataBean questionDataBean = (MasterQuesionDataBean) adapter
                            .getItem(value);
                    if (null != questionDataBean) {
                        // Only the fields the chat needs are copied, unlike the detail click,
                        // which copies reward, attachments and answer fields.
                        selectedQuestion = new QuestionBean();
                        selectedQuestion.setUser_name(questionDataBean.getUser_name());// 名字
                        selectedQuestion.setQuestion_content(questionDataBean
                                .getQuestion_content());
                        selectedQuestion.setQuestion_id(questionDataBean.getQuestion_id());
                        selectedQuestion.setUid(questionDataBean.getUid());
                        selectedQuestion
                                .setAvatar_file_small(questionDataBean
                                        .getAvatar_file_small());
                        selectedQuestion.setIs_expert(questionDataBean
                                .is_expert());
                        selectedQuestion.setIs_closed(questionDataBean
                                .getIs_closed());

                        // Placed in the static AppState field, with the current user's uid, before
                        // ChatActivity starts. Each ask click replaces it.
                        AppState.questionAnswer = new QuestionAnswer();
                        AppState.questionAnswer.setQuestionBean(selectedQuestion);
                        AppState.questionAnswer.setUid(MasterApplication.getUser(
                                getActivity()).getUid());
                        Intent intent = new Intent(getActivity(),
                                ChatActivity.class);
                        intent.putExtra("is_expert",
                                selectedQuestion.is_expert());
                        intent.putExtra("is_master", true);
                        startActivity(intent);
                    }

                }
            }
        });
    }

    /**
     * Shows only the network error layout and binds the retry button. The list, the empty view and
     * the swipe layout are hidden.
     */
    public void showNetworkError() {
        listView.setVisibility(View.GONE);
        networkLayout.setVisibility(View.VISIBLE);
        retryButton.setOnClickListener(this);
        emptyLayout.setVisibility(View.GONE);
        swipeRefreshLayout.setVisibility(View.GONE);
    }

    /**
     * Called on every success, even a failing code, so a visible error layout is replaced by the
     * list.
     */
    public void showList() {
        listView.setVisibility(View.VISIBLE);
        networkLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        swipeRefreshLayout.setVisibility(View.GONE);
    }

    public void showEmptyView() {
        listView.setVisibility(View.GONE);
        networkLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        // The swipe layout stays visible with the empty view, so the user can still pull to
        // refresh an empty result.
        swipeRefreshLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 完成刷新
     */
    private void finishRefresh() {
        // Ends both the list's refresh and load-more indicators, whichever was active, and stamps
        // the refresh time.
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime(TimeUtil.currentTimeString());
        hideRefreshDelayed();
    }

    /**
     * 完成刷新的时候延迟关闭刷新按钮的Loading状态
     */
    private void hideRefreshDelayed() {
        // The swipe spinner is turned off 1000 ms later rather than at once.
        swipeRefreshLayout.postDelayed(new Runnable() {

            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
            }
        }, 1000);
    }

    @Override
    public void onSuccess(String url, Object response, Header[] headers) {
        // The list is shown and indicators are stopped before the url and code are checked.
        showList();
        finishRefresh();
        if (null != response) {// 二次验证
            if ("getquestionlist_frist".equals(url)) {
                // 解析
                Gson gson = new Gson();
                // The parsed response is serialized back to JSON so the cache stores the same
                // shape that loadCache parses.
                String result = gson.toJson(response);
                MasterQuestionEntity questionEntity = (MasterQuestionEntity) response;
                // Re-enables swipe refresh for any first-page reply, whatever its code.
                canRefresh=true;
                if (null != questionEntity) {
                    if (questionEntity.getCode() == 0) {
                        listView.setNoMoreData();
                        // 改变fragment状态，服务器数据为空的时候直接显示emptyView
                        hasMore = true;
                        // A successful first page replaces the list instead of appending to it.
                        adapter.clearItems();
                        MasterQuestionData questionData = questionEntity.getResult();
                        if (null != questionData) {
                            List<MasterQuesionDataBean> oriData = questionData
                                    .getData();
                            // The cache, cachedJson and nextMax are only updated for a non-empty
                            // page. An empty page shows the empty view and leaves the old cache
                            // intact.
                            if (oriData.size() != 0) {
                                adapter.addItems(oriData);
                                CacheUtils.putValue(context,
                                        TAG, result);
                                cachedJson = result;
                                nextMax = questionData.getNext_max();
                                // For example, has_next 1 calls setHasMore and sets the flag, so
                                // the next load-more sends max = next_max.
                                if (0==questionData.getHas_next()){
                                    listView.setNoMoreData();
                                    hasMore = false;
                                }else {
                                    listView.setHasMore();
                                    hasMore = true;
                                }
                            } else {
                                hasMore = false;
                                showEmptyView();
                            }
                        }
                    } else {
                        ToastUtils.showToast(getActivity(),
                                questionEntity.getMessage());
                    }
                }

            }
            if ("getquestionlist_next".equals(url)) {
                MasterQuestionEntity questionEntity = (MasterQuestionEntity) response;
                // Reset first so load-more works again after this reply, unless the branches below
                // clear it.
                hasMore = true;
                if (null != questionEntity) {
                    if (questionEntity.getCode() == 0) {
                        listView.setNoMoreData();
                        hasMore = true;
                        MasterQuestionData questionData = questionEntity.getResult();
                        if (null != questionData) {
                            // An empty next page stops paging and leaves nextMax unchanged.
                            if (questionData.getData().size() == 0) {
                                // 后续为空，无法再下滑
                                hasMore = false;
                            } else {
                                adapter.addItems(questionData.getData());
                                nextMax = questionData.getNext_max();
                                if (0==questionData.getHas_next()){
                                    listView.setNoMoreData();
                                    hasMore = false;
                                }else {
                                    listView.setHasMore();
                                    hasMore = true;
                                }
                            }
                        }
                    } else {
                        ToastUtils.showToast(getActivity(),
                                questionEntity.getMessage());
                    }
                }
            }
        }
    }

    @Override
    public void onFail(String url, int statusCode, String error, Header[] headers) {
        // Stops indicators for both request kinds before the flags for the failed request are
        // restored.
        finishRefresh();
        if ("getquestionlist_frist".equals(url)) {
            // Without this reset, a failed first-page request would block every later swipe
            // refresh.
            canRefresh = true;
        }
        if ("getquestionlist_next".equals(url)) {
            // Lets load-more send the same next-page request again with the unchanged nextMax.
            hasMore = true;
        }
        // With cached data the current list stays on screen, and only an empty cache switches to
        // the error layout.
        if (TextUtils.isEmpty(cachedJson)) {
            showNetworkError();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_retry:
                // Retry always restarts from the first page. It does not check or change
                // canRefresh.
                nextMax = "";
                loadFirstPage();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {//SwipeRefreshLayout
        // After 500 ms the swipe indicators are stopped at once. The request is only sent if no
        // earlier first-page request is still waiting for a reply.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finishRefresh();
                if(canRefresh){
                    nextMax = "";//首次刷新
                    canRefresh=false;
                    loadFirstPage();
                }
            }
        }, 500);
    }

    @Override
    public void onLoadMore() {//XListView
        // Load-more is delayed by 500 ms, and the has-more check runs inside the delayed task, not
        // at the time of the scroll.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 这里终止了防双击动作
                if (hasMore) {
                    // Cleared before the request, so further load-more calls do nothing until a
                    // next-page response or failure sets it again.
                    hasMore = false;
                    loadNextPage();
                }
            }
        }, 500);
    }

    @Override
    public void onUserUpdate() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Stores an empty string under TAG, so the next loadCache skips parsing. cachedJson in
            // memory is left as it is.
            CacheUtils.putValue(activity, TAG, "");
        }
    }

    @Override
    public void onUserLogout() {
        FragmentActivity activity = getActivity();
        // Same cache clear as onUserUpdate, so a later session does not show this user's cached
        // questions.
        if (activity != null) {
            CacheUtils.putValue(activity, TAG, "");
        }
    }

    /**
     * Login and region events are accepted but change nothing here.
     */
    @Override
    public void onUserLogin(UserBean userBean) {
    }

    @Override
    public void onRegion() {
    }

}
