/*
 * Shows the current user's question list (request type 3) in a paged XListView. The list is first
 * filled from a JSON reply cached under the class's simple name, then replaced by server pages.
 * Pull-to-refresh, the retry button and a detail-screen result of 101 all lead to loadFirstPage,
 * whose reply clears the adapter, re-caches the reply and records next_max. Reaching the footer
 * leads to loadNextPage, which sends that cursor as max and appends the result. Both requests
 * answer through onSuccess or onFail on this object, told apart by the reply id, while canRefresh
 * and hasNext stop the refresh and load-more paths from stacking requests.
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
import com.eldara.master.MasterApplication;
import com.eldara.master.R;
import com.eldara.master.adapter.MasterQuestionAdapter;
import com.eldara.master.common.CacheUtils;
import com.eldara.master.common.TimeUtil;
import com.eldara.master.listener.OnSelectListener;
import com.eldara.master.manager.UserNotifier;
import com.eldara.master.model.QuestionBean;
import com.eldara.master.model.UserBean;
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
 *
 * 我的回答
 */
public class MineQuestionListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, UserNotifier.UserListener, XListView.OnLoadMoreListener, CMJsonCallback {

    /**
     * Also serves as the CacheUtils key under which the last first-page reply is stored and read
     * back.
     */
    private static final String TAG = MineQuestionListFragment.class.getSimpleName();
    private LinearLayout rootLayout;
    private XListView listView;
    //适配器
    private MasterQuestionAdapter adapter;
    private LinearLayout emptyLayout;
    private TextView retryButton;
    private Context context;
    private LinearLayout networkLayout;
    private CustomSwipeToRefresh swipeRefreshLayout;
    /**
     * Last first-page reply as JSON, taken from the cache or from a fresh non-empty reply; onFail
     * switches to the network error view only while this is the empty string.
     */
    private String cachedJson;
    private Handler handler;
    /**
     * Paging cursor copied from the last reply's next_max and sent as max by loadNextPage; every
     * refresh path resets it to empty before asking for page one.
     */
    private String nextMax;
    /**
     * Handed to the adapter in initViews; this class changes the rows only through adapter calls.
     */
    private List<MasterQuesionDataBean> questionList = new ArrayList<MasterQuesionDataBean>();
    /**
     * One instance reused for every row click: onSelect overwrites its fields and sends it as the
     * questionBean extra.
     */
    private QuestionBean selectedQuestion;

    private View rootView;
    /**
     * Set in onCreateView just before loadData runs, so that call builds the views only while
     * isVisibleToUser is false.
     */
    private boolean viewCreated = false;
    /**
     * Cleared when a first-page request goes out and set again by a first-page reply or a
     * failure. This blocks stacked refreshes.
     */
    private boolean canRefresh = true;

    /**
     * Means both "more pages exist" and "no next-page request pending". onLoadMore clears it and
     * onSuccess or a failure restores it.
     */
    private boolean hasNext = true;//默认有数据


    @Override
    protected void loadData() {
        // Builds the views and shows cached rows only; no request is sent here, so fresh data
        // comes only from onRefresh, the retry button or a 101 detail result.
        if ((!viewCreated || !isVisibleToUser) && getActivity() != null) {
            initViews();
            loadCache();
        }

    }


    //获取第一页
    private void loadFirstPage() {
        if (getActivity() == null) {
            return;
        }
        // Page one carries no max cursor: 20 items of type 3 for the current uid.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", MasterApplication.uid);
        params.put("limit", "20");
        params.put("type", "3");
        try {
            // The reply comes back to this fragment's onSuccess or onFail.
            httpSender.getWithTokenOnUI(
                    context,
                    CMRequestType.GET_FRIST_RESOLVED_QUESTION_LIST,
                    params, "MNQW23XCVOPa", this);
        } catch (Exception e) {
            BcbLogger.debug("", e);
        }


    }

    //获取下一页的数据
    private void loadNextPage() {
        if (getActivity() == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", MasterApplication.uid);
        params.put("limit", "20");
        params.put("type", "3");
        // Sends the next_max value recorded from the previous reply, cached or fresh.
        params.put("max", nextMax);

        try {
            httpSender.getWithTokenOnUI(
                    context,
                    CMRequestType.GET_NEXT_RESOLVED_QUESTION_LIST,
                    params, "MNQW23XCVOPa", this);
        } catch (Exception e) {
            // A send that throws restores the hasNext that onLoadMore cleared, so the footer can
            // trigger another attempt.
            hasNext = true;
            BcbLogger.debug("", e);
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; initViews looks up every view from this root.
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_master_help_question, null);
        viewCreated = true;
        loadData();
        return rootView;
    }

    private void loadCache() {
        try {
            // A missing entry falls back to the empty string, which makes the check below skip
            // parsing.
            cachedJson = CacheUtils.getValue(getActivity(), TAG, "").toString();
        } catch (Exception e) {
            BcbLogger.debug("", e);
        }
        if (!TextUtils.isEmpty(cachedJson)) {
            parseCache(cachedJson);
        }
    }

    /**
     * Mirrors the first-page branch of onSuccess, but appends without clearing and never writes
     * the cache; a non-zero code shows the cached message as a toast.
     */
    private void parseCache(String json) {
        MasterQuestionEntity cacheEntity = null;
        try {
            Gson gson = new Gson();
            cacheEntity = gson.fromJson(json, MasterQuestionEntity.class);
        } catch (Exception e) {
            BcbLogger.debug("", e);
        }
        if (cacheEntity != null) {
            if (cacheEntity.getCode() == 0) {
                MasterQuestionData result = cacheEntity.getResult();
                if (result != null) {
                    List<MasterQuesionDataBean> data = result.getData();
                    adapter.addItems(data);
                    nextMax = result.getNext_max();

                    // has_next 0 means no further page, so the footer is hidden and load-more is
                    // blocked; any other value shows the footer and allows it.
                    if (result.getHas_next() == 0) {
                        listView.hideFooter();
                        hasNext = false;
                    } else {
                        listView.showFooter();
                        hasNext = true;
                    }

                }
            } else {
                ToastUtils.showToast(context, cacheEntity.getMessage());
            }
        }
    }


    private void initViews() {
        handler = new Handler();
        context = getActivity();
        // Pre-created so the click handler can fill it; the null check there is only a fallback.
        selectedQuestion = new QuestionBean();
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.ll_empty);
        TextView emptyText = (TextView) rootView.findViewById(R.id.tv_empty);
        retryButton = (TextView) rootView.findViewById(R.id.tv_retry);
        networkLayout = (LinearLayout) rootView.findViewById(R.id.ll_network);
        swipeRefreshLayout = (CustomSwipeToRefresh) rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        emptyText.setText("暂无问题");

        rootLayout = (LinearLayout) rootView.findViewById(R.id.ll_root);
        listView = (XListView) rootView.findViewById(R.id.listView);
        listView.setOnLoadMoreListener(this);
        listView.setLoadMoreEnabled(true);
        listView.initFooter();
        // Registers for user events; of the callbacks only onUserLogout acts in this class.
        UserNotifier.getInstance().addListener(this);
        //适配器
        adapter = new MasterQuestionAdapter(context, R.layout.activity_mine_question_item, questionList);
        listView.setAdapter(adapter);

        // Copies the clicked row into selectedQuestion and opens the detail screen with request
        // code 101; the reload in onActivityResult depends on the result code, not this request
        // code.
        adapter.setClickListener(new OnSelectListener() {
            @Override
            public void onSelect(int position) {
                MasterQuesionDataBean listBean = (MasterQuesionDataBean) adapter.getItem(position);
                if (selectedQuestion == null) {
                    selectedQuestion = new QuestionBean();
                }
                selectedQuestion.setQuestion_id(listBean.getQuestion_id());
                selectedQuestion.setUser_name(listBean.getUser_name());
                selectedQuestion.setHas_reward(listBean.getHas_reward());
                selectedQuestion.setReward(listBean.getReward());
                selectedQuestion.setQuestion_content(listBean.getQuestion_content());
                selectedQuestion.setAttachs_small(listBean.getAttachs_small());
                selectedQuestion.setAttachs_big(listBean.getAttachs_big());
                selectedQuestion.setAppend(listBean.getAppend());
                selectedQuestion.setAdd_time(listBean.getAdd_time());
                selectedQuestion.setSeries_name(listBean.getSeries_name());
                selectedQuestion.setBrand_name(listBean.getBrand_name());
                selectedQuestion.setUid(listBean.getUid());
                selectedQuestion.setAvatar_file_small(listBean.getAvatar_file_small());
                selectedQuestion.setIs_expert(listBean.is_expert());
                selectedQuestion.setBest_answer(listBean.getBest_answer());
                selectedQuestion.setPoint(listBean.getPoint());
                selectedQuestion.setSettle_type(listBean.getSettle_type());

                FragmentActivity activity = getActivity();
                if (activity != null) {
                    Intent intent = new Intent(activity, QuestionDetailslActivity.class);
                    intent.putExtra("questionBean", selectedQuestion);
                    intent.putExtra("type", String.valueOf(0));
                    intent.putExtra("is_master", true);
                    intent.putExtra("isOwn", true);
                    intent.putExtra("question_id", listBean.getQuestion_id());
                    startActivityForResult(intent, 101);
                }


            }
        });
    }


    /**
     * Hides the list, empty view and swipe layout, and binds the retry button to this fragment's
     * onClick.
     */
    public void showNetworkError() {
        listView.setVisibility(View.GONE);
        networkLayout.setVisibility(View.VISIBLE);
        retryButton.setOnClickListener(this);
        emptyLayout.setVisibility(View.GONE);
        swipeRefreshLayout.setVisibility(View.GONE);
    }

    public void showList() {
        listView.setVisibility(View.VISIBLE);
        networkLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        swipeRefreshLayout.setVisibility(View.GONE);
    }

    /**
     * Unlike showList, keeps the swipe layout visible, so a pull on it can reach onRefresh from
     * the empty state.
     */
    public void showEmpty() {
        listView.setVisibility(View.GONE);
        networkLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        swipeRefreshLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Ends both XListView indicators, stamps the refresh time, and clears the swipe spinner one
     * second later.
     */
    private void finishLoading() {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime(TimeUtil.currentTimeString());
        stopRefreshing();
    }

    private void stopRefreshing() {
        swipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
            }
        }, 1000);
    }

    /**
     * Every reply first switches to the list view and stops the indicators, then is handled by
     * reply id: the first-page id replaces the rows, the next-page id appends.
     */
    @Override
    public void onSuccess(String reqId, Object entity, Header[] headers) {

        showList();
        finishLoading();
        if (entity != null) {
            if ("getquestionlist_frist".equals(reqId)) {
                Gson gson = new Gson();
                // The typed entity is serialised back to JSON so the cache holds text that
                // parseCache can read with the same Gson mapping.
                String json = gson.toJson(entity);
                MasterQuestionEntity quesList = (MasterQuestionEntity) entity;
                // Re-armed for any first-page reply, including one with an error code.
                canRefresh = true;

                if (quesList != null) {
                    if (quesList.getCode() == 0) {
                        listView.hideFooter();
                        hasNext = true;
                        // Old rows are dropped before the result is checked, so a code-0 reply
                        // with a null result leaves an empty list with hasNext true.
                        adapter.clearItems();
                        MasterQuestionData result = quesList.getResult();
                        if (result != null) {
                            List<MasterQuesionDataBean> data = result.getData();
                            // Only a non-empty page is cached; an empty page shows the empty view
                            // and leaves the stored cache and cachedJson unchanged.
                            if (data.size() != 0) {
                                adapter.addItems(data);
                                CacheUtils.putValue(context, TAG, json);
                                cachedJson = json;
                                nextMax = result.getNext_max();
                                if (result.getHas_next() == 0) {
                                    listView.hideFooter();
                                    hasNext = false;
                                } else {
                                    listView.showFooter();
                                    hasNext = true;
                                }
                            } else {
                                hasNext = false;
                                showEmpty();
                            }
                        }
                    } else {
                        ToastUtils.showToast(getActivity(), quesList.getMessage());
                    }
                }
            }

            if ("getquestionlist_next".equals(reqId)) {
                MasterQuestionEntity quesList = (MasterQuestionEntity) entity;
                // Example: has_next 1 with 20 rows appends them, shows the footer and keeps
                // hasNext true; has_next 0 hides the footer and holds hasNext false until a
                // first-page reply sets it true again.
                hasNext = true;
                if (quesList != null) {
                    if (quesList.getCode() == 0) {
                        listView.hideFooter();
                        hasNext = true;
                        MasterQuestionData result = quesList.getResult();
                        if (result != null) {
                            // An empty page ends paging and leaves nextMax unchanged.
                            if (result.getData().size() == 0) {
                                hasNext = false;
                            } else {
                                adapter.addItems(result.getData());
                                nextMax = result.getNext_max();
                                if (result.getHas_next() == 0) {
                                    listView.hideFooter();
                                    hasNext = false;
                                } else {
                                    listView.showFooter();
                                    hasNext = true;
                                }
                            }
                        }
                    } else {
                        ToastUtils.showToast(getActivity(), quesList.getMessage());
                    }
                }
            }


        }

    }

    @Override
    public void onFail(String tag, int statusCode, String json, Header[] headers) {
        finishLoading();
        canRefresh = true;
        if ("getquestionlist_next".equals(tag)) {
            hasNext = true;
        }
        if (cachedJson.equals("")) {
            showNetworkError();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            if (resultCode == 101) {
                nextMax = "";
                onRefresh();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_retry:
                // Retry asks for page one at once, without onRefresh's delay or its canRefresh
                // guard.
                nextMax = "";
                loadFirstPage();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Runs after 500 ms; the indicators are stopped before the guard, so a blocked pull does
        // not leave a spinner running.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finishLoading();
                if (canRefresh) {
                    nextMax = "";
                    canRefresh = false;
                    loadFirstPage();
                }
            }
        }, 500);

    }

    @Override
    public void onLoadMore() {

        // After 500 ms; clearing hasNext before sending means repeated footer triggers send one
        // request until a reply or failure sets the flag again.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (hasNext) {
                    hasNext = false;
                    loadNextPage();
                }

            }

        }, 500);
    }

    @Override
    public void onUserUpdate() {
    }

    @Override
    public void onUserLogout() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Blanking the cached copy means the next loadCache shows no rows, and a failure
            // before any first page arrives shows the network error view.
            CacheUtils.putValue(activity, TAG, "");
        }
    }

    @Override
    public void onRegion() {

    }

    @Override
    public void onUserLogin(UserBean user) {
    }

}
