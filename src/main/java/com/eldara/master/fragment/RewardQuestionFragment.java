/*
 * Shows a paginated list of reward questions from the server, with pull-to-refresh and
 * pull-to-load-more. loadData sets up the views and listeners, requests the first page, and fills
 * the list from the cached JSON of the last non-empty first page. onResponse routes each result by
 * its request tag: "firstData" replaces the list and "loadData" appends to it. The nextMax cursor
 * from each response feeds the next page request. The refreshable and hasMore flags stop a second
 * refresh or load-more from being sent while one is pending, and answerPermission from the latest
 * response decides what the answer button does.
 */
package com.eldara.master.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldara.log.BcbLogger;
import com.eldara.master.AppState;
import com.eldara.master.MasterApplication;
import com.eldara.master.R;
import com.eldara.master.adapter.QuestionAdapter2;
import com.eldara.master.common.CacheUtils;
import com.eldara.master.common.DialogUtils;
import com.eldara.master.common.TimeUtil;
import com.eldara.master.listener.OnSelectListener;
import com.eldara.master.listener.OnValueChangeListener;
import com.eldara.master.manager.UserNotifier;
import com.eldara.master.model.QuestionAnswer;
import com.eldara.master.model.QuestionBean;
import com.eldara.master.model.QuestionListBeanRequest;
import com.eldara.master.model.UserBean;
import com.eldara.master.ui.ChatActivity;
import com.eldara.master.ui.QuestionActivity;
import com.eldara.master.ui.QuestionDetailslActivity;
import com.eldara.master.utils.HttpCallback;
import com.eldara.master.utils.ToastUtils;
import com.eldara.master.widget.refresh.XListView;
import com.google.gson.Gson;
import com.loopj.http.entity.Config;

import java.util.HashMap;

import org.apache.http.Header;

public class RewardQuestionFragment extends BaseFragment implements View.OnClickListener, UserNotifier.UserListener, HttpCallback,
        XListView.OnLoadMoreListener {
    /**
     * Also used as the CacheUtils key under which the first-page JSON is stored and read back.
     */
    public static final String TAG = RewardQuestionFragment.class.getSimpleName();
    private View rootView;
    private XListView listView;
    private Handler handler;
    private QuestionAdapter2 adapter;
    private TextView retryButton;
    private LinearLayout networkLayout;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    /**
     * Cleared when a first-page request is sent from onRefresh, and set again only by its response
     * or failure, so extra pulls made in between are ignored.
     */
    private boolean refreshable = true;
    /**
     * Plays the same role as refreshable for load-more, and also stays false once the server
     * reports no next page or an empty page.
     */
    private boolean hasMore = true;
    /**
     * Holds the last cached or freshly cached first-page JSON; while it is empty, a failed request
     * switches to the network-error layout instead of leaving the list on screen.
     */
    private String cachedData = "";
    private QuestionActivity questionActivity;
    /**
     * Paging cursor taken from the last response and sent as "max" by loadNextPage; it is reset to
     * "" before each first-page reload.
     */
    private String nextMax = "";
    private int selectedPosition;
    private boolean viewCreated;
    /**
     * Refreshed from every successful response; 0 blocks answering and makes item details open
     * with is_can_chat false.
     */
    private int answerPermission;
    /**
     * Sent as the "type" parameter of both list requests.
     */
    private int questionType = 13;


    @SuppressWarnings("unused")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_user_reward_question, container, false);
        // Must be set before loadData runs, because loadData checks it together with
        // isVisibleToUser.
        viewCreated = true;
        loadData();
        return rootView;
    }

    @Override
    protected void loadData() {
        // Setup and requests run only when the view is not both created and visible, and only
        // while an activity is attached.
        if(viewCreated && isVisibleToUser){
            return;
        }else{
            Activity act = getActivity();
            if(act!=null){
                initViews();
                // The request is sent before the cache is parsed, so the cached rows fill the list
                // until a successful response clears the adapter and adds the fresh page.
                loadFirstPage();
                loadCachedData(act);
            }
        }
    }

    public void loadFirstPage() {
        HashMap<String, String> params = new HashMap<String, String>();
        // With no "max" parameter the request asks for the first 20 questions; loadNextPage adds
        // the cursor.
        params.put("limit", "20");
        params.put("type", String.valueOf(questionType));
        taskTracker.get("firstData", "http://api.service.example/api6.1/qa/getquestionlist/", params, this);
    }

    public void loadNextPage() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("limit", "20");
        params.put("type", String.valueOf(questionType));
        params.put("max", nextMax);
        taskTracker.get("loadData", "http://api.service.example/api6.1/qa/getquestionlist/", params, this);
    }

    public void initViews() {
        // The cast throws ClassCastException if this fragment is hosted by any other activity.
        questionActivity = (QuestionActivity) getActivity();
        networkLayout = (LinearLayout) rootView.findViewById(R.id.ll_network);
        retryButton = (TextView) rootView.findViewById(R.id.tv_btn_retry);
        listView = (XListView) rootView.findViewById(R.id.listView);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.rl_empty);
        emptyText = (TextView) rootView.findViewById(R.id.tv_empty);
        retryButton.setOnClickListener(this);
        emptyText.setText("暂无问题");
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        UserNotifier.getInstance().addListener(this);
        handler = new Handler();
        adapter = new QuestionAdapter2(getActivity(), imageLoader, imageOptions);
        listView.setAdapter(adapter);
        // The adapter also receives the list's scroll events.
        listView.setOnScrollListener(adapter);
        listView.startRefresh();

        adapter.setOnItemClickListener(new OnSelectListener() {
            @Override
            public void onSelect(int position) {
                // The tapped position is kept in a field before the detail screen opens with
                // request code 101; onActivityResult only passes that result to the superclass.
                selectedPosition = position;
                QuestionBean qBean = adapter.getQuestion(selectedPosition);
                Activity act = getActivity();
                if (act != null) {
                    Intent intent = new Intent(act, QuestionDetailslActivity.class);
                    intent.putExtra("questionBean", qBean);
                    intent.putExtra("type", String.valueOf(0));
                    intent.putExtra("is_can_chat", answerPermission == 0 ? false : true);
                    startActivityForResult(intent, 101);
                }
            }
        });

        adapter.setOnAskClickListener(new OnValueChangeListener() {
            @Override
            public void onValueChanged(int position) {
                Activity act = getActivity();
                if (act != null) {
                    // Auth codes 11003, 11004 and 11006 show the auth-failure dialog and stop
                    // here, before permission is checked.
                    if (MasterApplication.getAuthMessage(act).getAuth_code() == 11003
                            || MasterApplication.getAuthMessage(act).getAuth_code() == 11004
                            || MasterApplication.getAuthMessage(act).getAuth_code() == 11006) {
                        DialogUtils.showAuthFailDialog(MasterApplication.getAuthMessage(act), act);
                        return;
                    }
                    if (answerPermission == 0) {
                        // Without permission, the limit text comes from the app config; the
                        // built-in message is used only when no config is stored.
                        Config config = MasterApplication.getConfig(act);
                        String words = "";
                        if (config != null) {
                            words = config.getRewards_grade_limit();
                        } else {
                            words = "您的大师榜样数量低于1个，没有权利解答车主悬赏的问题，请继续努力！";
                        }
                        DialogUtils.showCompleteOneDialog(new String[]{
                                "", words, "确定"}, getActivity(), null);
                    } else {
                        QuestionBean qBean = adapter.getQuestion(position);
                        // The chosen question and the current user's uid go into the static
                        // AppState.questionAnswer rather than into the intent.
                        AppState.questionAnswer = new QuestionAnswer();
                        AppState.questionAnswer.setQuestionBean(qBean);
                        AppState.questionAnswer.setUid(MasterApplication.getUser(act).getUid());
                        Intent intent = new Intent(act, ChatActivity.class);
                        intent.putExtra("is_expert", false);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    // Only evaluates the user's qualification state; no action is taken on it.
    private void checkQualification(Activity act) {
        if (MasterApplication.getUser(act).getQualification_image().equals("")
                && MasterApplication.getAuthMessage(getActivity()).getAuth_code() == 11006
                || MasterApplication.getAuthMessage(getActivity()).getAuth_code() == 11003
                || MasterApplication.getAuthMessage(getActivity()).getAuth_code() == 11004
                || MasterApplication.getAuthMessage(getActivity()).getAuth_code() != 11000) {
        }
    }

    private void loadCachedData(Activity act) {
        try {
            // A read failure is logged and leaves cachedData unchanged, so nothing is parsed.
            cachedData = CacheUtils.getValue(act, TAG, "").toString();
        } catch (Exception e) {
            BcbLogger.debug("", e);
        }
        if (!"".equals(cachedData)) {
            parseCachedList(cachedData, act);
        }
    }

    @Override
    public void onResponse(String result, String tag, Header[] headers) {
        Activity act = getActivity();
        if (act != null) {
            // Every response, even one with an error code, ends both loading indicators and brings
            // the list layout back.
            stopRefresh();
            showList();
            DialogUtils.handleAuthJson(result, act);
            // The first-page result restores refreshable whatever its code, so another refresh can
            // be sent.
            if (tag.equals("firstData")) {
                refreshable = true;
                Gson gson = new Gson();
                QuestionListBeanRequest qBean = gson.fromJson(result, QuestionListBeanRequest.class);
                if (qBean != null) {
                    if (qBean.getCode() == 0) {
                        answerPermission = qBean.getResult().getAnswer_permission();
                        // Pull-load starts disabled and is enabled again only when has_next is
                        // non-zero.
                        listView.disablePullLoad();
                        hasMore = true;
                        // The adapter is cleared before refilling, which also drops any rows added
                        // from the cache.
                        adapter.clearQuestions();
                        checkQualification(act);
                        // An empty first page shows the empty layout and is not cached, so the
                        // previous cache stays.
                        if (qBean.getResult().getData().size() == 0) {
                            hasMore = false;
                            showEmpty();
                        } else {
                            adapter.addQuestions(qBean.getResult().getData());
                            CacheUtils.putValue(act, TAG, result);
                            cachedData = result;
                            nextMax = qBean.getResult().getNext_max();
                            // Example: has_next 1 and next_max "X" enable pull-load with hasMore
                            // true, so the next load-more sends max=X; has_next 0 leaves load-more
                            // off.
                            if (qBean.getResult().getHas_next() == 0) {
                                listView.disablePullLoad();
                                hasMore = false;
                            } else {
                                listView.enablePullLoad();
                                hasMore = true;
                            }
                        }
                    } else {
                        ToastUtils.showToast(act, qBean.getMessage());
                    }
                }
            } else if (tag.equals("loadData")) {
                // Unlike the first page, this appends rows, and an empty page only ends paging
                // without showing the empty layout.
                hasMore = true;
                Gson gson = new Gson();
                QuestionListBeanRequest qBean = gson.fromJson(result, QuestionListBeanRequest.class);
                if (qBean != null) {
                    if (qBean.getCode() == 0) {
                        listView.disablePullLoad();
                        hasMore = true;
                        answerPermission = qBean.getResult().getAnswer_permission();
                        checkQualification(act);
                        if (qBean.getResult().getData().size() == 0) {
                            hasMore = false;
                        } else {
                            adapter.addQuestions(qBean.getResult().getData());
                            nextMax = qBean.getResult().getNext_max();
                            if (qBean.getResult().getHas_next() == 0) {
                                listView.disablePullLoad();
                                hasMore = false;
                            } else {
                                listView.enablePullLoad();
                                hasMore = true;
                            }
                        }
                    } else {
                        ToastUtils.showToast(act, qBean.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Applies cached JSON the same way as a first-page response, but without clearing the adapter
     * or touching answerPermission; a parse failure is logged and ignored.
     */
    private void parseCachedList(String r, Activity act) {
        QuestionListBeanRequest qBean = null;
        try {
            Gson gson = new Gson();
            qBean = gson.fromJson(r, QuestionListBeanRequest.class);
        } catch (Exception e) {
            BcbLogger.debug("", e);
        }
        if (qBean != null) {
            if (qBean.getCode() == 0) {
                if (!MasterApplication.getUser(act).getQualification_image().equals("")) {
                }
                adapter.addQuestions(qBean.getResult().getData());
                nextMax = qBean.getResult().getNext_max();
                if (qBean.getResult().getHas_next() == 0) {
                    listView.disablePullLoad();
                    hasMore = false;
                } else {
                    listView.enablePullLoad();
                    hasMore = true;
                }
            } else {
                ToastUtils.showToast(act, qBean.getMessage());
            }
        }
    }

    @Override
    public void onFailure(int row, String tag) {
        stopRefresh();
        if ("firstData".equals(tag)) {
            refreshable = true;
        } else if ("loadData".equals(tag)) {
            hasMore = true;
        }
        if (cachedData.equals("")) {
            showNetworkError();
        }
    }

    @Override
    public Context getContext() {
        return getActivity();
    }

    /**
     * showNetworkError, showList and showEmpty each make exactly one of the three layouts visible.
     */
    public void showNetworkError() {
        listView.setVisibility(View.GONE);
        networkLayout.setVisibility(View.VISIBLE);
        retryButton.setOnClickListener(this);
        emptyLayout.setVisibility(View.GONE);
    }

    public void showList() {
        listView.setVisibility(View.VISIBLE);
        networkLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
    }

    public void showEmpty() {
        listView.setVisibility(View.GONE);
        networkLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_btn_retry:
                // Retry clears the cursor and reloads page one.
                nextMax = "";
                loadFirstPage();
                break;
            default:
                break;
        }
    }

    @Override
    public void onUserUpdate() {
        Activity act = getActivity();
        if (act != null) {
            checkQualification(act);
        }
    }

    @Override
    public void onUserLogin(UserBean userBean) {
    }

    @Override
    public void onRegion() {

    }

    @Override
    public void onUserLogout() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRefresh() {
        // The 500 ms delay runs on the main thread; refreshable stays false until a result
        // arrives, so a second pull during a request sends nothing.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (refreshable) {
                    nextMax = "";
                    refreshable = false;
                    loadFirstPage();
                }
            }
        }, 500);
    }

    private void stopRefresh() {
        listView.stopRefresh();
        listView.stopLoadMore();
        // Stamps the list header with the current time after each finished request.
        listView.setRefreshTime(TimeUtil.currentTimeString());
    }

    @Override
    public void onLoadMore() {
        // Runs 500 ms later; hasMore is cleared before the request so only one next-page request
        // is in flight.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (hasMore) {
                    hasMore = false;
                    loadNextPage();
                }
            }
        }, 500);
    }
}
