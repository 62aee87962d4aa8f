/*
 * Lists questions of request type 8 with qtype 1 in a paged XListView and offers two row actions:
 * opening the detail screen, or starting a chat through a question stored in AppState. Rows first
 * come from a JSON reply cached under the class's simple name. A pull or the retry button fetches
 * page one, which replaces the rows and the cache, and reaching the footer fetches the page after
 * the stored next_max. Replies and failures for both requests return to onSuccess and onFail,
 * where the reply id picks the branch and canRefresh and hasNext are re-armed. Logout and user
 * updates both blank the cached copy.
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
 * 大师问答
 */
public class ResolvedQuestionListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, UserNotifier.UserListener, XListView.OnLoadMoreListener, CMJsonCallback {

    /**
     * Also the CacheUtils key for this fragment's cached first-page reply, separate from other
     * fragments' keys by class name.
     */
    private static final String TAG = ResolvedQuestionListFragment.class.getSimpleName();
    private LinearLayout rootLayout;
    private XListView listView;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private TextView retryButton;
    private Context context;
    private LinearLayout networkLayout;
    private CustomSwipeToRefresh swipeRefreshLayout;
    private Handler handler;
    /**
     * Set by loadCache or by a non-empty first-page reply; onFail shows the network error view
     * only while it equals the empty string.
     */
    private String cachedJson;
    /**
     * Given to the adapter in initViews; rows change only through adapter.addItems and clearItems.
     */
    private List<MasterQuesionDataBean> questionList = new ArrayList<>();
    /**
     * Shared by both row listeners and overwritten field by field on each click; fields one
     * listener does not set keep the values from the previous selection.
     */
    private QuestionBean selectedQuestion;
    private QuestionListAdapter adapter;

    private View contentView;
    /**
     * Set in onCreateView right before loadData, so that call builds the views only while
     * isVisibleToUser is false.
     */
    private boolean viewCreated = false;
    /**
     * Starts empty and is reset to empty by the refresh paths; replies replace it with next_max,
     * and loadNextPage sends it as max.
     */
    private String nextMax = "";
    /**
     * Guards pull-to-refresh. It is cleared when a first-page request goes out and set again only
     * when a first-page request ends, so repeated pulls don't stack requests.
     */
    private boolean canRefresh = true;
    /**
     * Means both "more pages exist" and "no next-page request pending". onLoadMore clears it
     * before sending, onSuccess sets it again from has_next, and onFail sets it again.
     */
    private boolean hasNext = true;//默认有数据


    @Override
    protected void loadData() {
        // Builds the views and shows cached rows; no request is sent here, so fresh rows need a
        // pull or the retry button.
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
        // Page one sends no max: 20 items of type 8, qtype 1, for the current uid.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", MasterApplication.uid);
        params.put("limit", "20");
        params.put("type", "8");
        params.put("qtype", "1");
        try {
            // Answered through this fragment's onSuccess or onFail.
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
        params.put("type", "8");
        params.put("qtype", "1");
        // Cursor taken from the last reply, cached or fresh, so the request continues from the
        // rows already shown.
        params.put("max", nextMax);
        try {
            httpSender.getWithTokenOnUI(
                    context,
                    CMRequestType.GET_NEXT_RESOLVED_QUESTION_LIST,
                    params, "MNQW23XCVOPa", this);
        } catch (Exception e) {
            BcbLogger.debug("", e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; every lookup in initViews goes through this view.
        contentView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_master_help_question, null);
        viewCreated = true;
        loadData();
        return contentView;
    }


    private void loadCache() {
        try {
            // A missing entry defaults to the empty string, and the emptiness check below then
            // skips parsing.
            cachedJson = CacheUtils.getValue(getActivity(), TAG, "").toString();
        } catch (Exception e) {
            BcbLogger.debug("", e);
        }
        if (!TextUtils.isEmpty(cachedJson)) {
            parseCache(cachedJson);
        }
    }

    /**
     * Same steps as the first-page branch of onSuccess, except rows are appended without clearing
     * and the cache is not rewritten; a non-zero code toasts the stored message.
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
                    // has_next 0 hides the footer and blocks load-more; any other value shows it
                    // and allows the next page.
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

        emptyLayout = (LinearLayout) contentView.findViewById(R.id.ll_empty);
        emptyText = (TextView) contentView.findViewById(R.id.tv_empty);
        retryButton = (TextView) contentView.findViewById(R.id.tv_retry);
        networkLayout = (LinearLayout) contentView.findViewById(R.id.ll_network);
        swipeRefreshLayout = (CustomSwipeToRefresh) contentView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        emptyText.setText("暂无问题");
        rootLayout = (LinearLayout) contentView.findViewById(R.id.ll_root);
        listView = (XListView) contentView.findViewById(R.id.listView);
        listView.setOnLoadMoreListener(this);
        listView.setLoadMoreEnabled(true);
        // Subscribes to user events; onUserUpdate and onUserLogout here both blank the cache.
        com.eldara.master.manager.UserNotifier.getInstance().addListener(this);
        // The trailing "8" matches the type sent in the page requests; imageOptions comes from
        // BaseFragment.
        adapter = new QuestionListAdapter(getActivity(), R.layout.activity_question_item, questionList, imageOptions, "8");

        listView.setAdapter(adapter);
        listView.initFooter();

        // Opens the detail screen for the clicked row with request code 101; a null row is
        // ignored.
        adapter.setItemClickListener(new OnSelectListener() {
            @Override
            public void onSelect(int position) {
                MasterQuesionDataBean listBean = (MasterQuesionDataBean) adapter.getItem(position);
                if (listBean != null) {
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
                        intent.putExtra("question_id", listBean.getQuestion_id());

                        startActivityForResult(intent, 101);
                    }
                }


            }

        });
        // Chat action: fills only the fields the chat needs, publishes the question through the
        // shared AppState.questionAnswer for ChatActivity, and tags it with the logged-in user's
        // uid.
        adapter.setAskClickListener(new OnValueChangeListener() {
            @Override
            public void onValueChanged(int position) {
                MasterQuesionDataBean listBean = (MasterQuesionDataBean) adapter.getItem(position);
                if (listBean != null) {
                    if (selectedQuestion == null) {
                        selectedQuestion = new QuestionBean();
                    }
                    selectedQuestion.setUser_name(listBean.getUser_name());
                    selectedQuestion.setQuestion_content(listBean.getQuestion_content());
                    selectedQuestion.setQuestion_id(listBean.getQuestion_id());
                    selectedQuestion.setUid(listBean.getUid());
                    selectedQuestion.setAvatar_file_small(listBean.getAvatar_file_small());
                    selectedQuestion.setIs_expert(listBean.is_expert());
                    selectedQuestion.setIs_closed(listBean.getIs_closed());
                    AppState.questionAnswer = new QuestionAnswer();
                    AppState.questionAnswer.setQuestionBean(selectedQuestion);
                    AppState.questionAnswer.setUid(MasterApplication.getUser(getActivity()).getUid());
                    Intent intent = new Intent(getActivity(), ChatActivity.class);
                    intent.putExtra("is_expert", selectedQuestion.is_expert());
                    intent.putExtra("is_master", true);
                    startActivity(intent);
                }
            }
        });

    }

    /**
     * Hides the list, empty view and swipe layout and wires the retry button to onClick.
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
     * Differs from showList by leaving the swipe layout visible, so pulling it can reach onRefresh
     * from the empty state.
     */
    public void showEmpty() {
        listView.setVisibility(View.GONE);
        networkLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        swipeRefreshLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Stops both list indicators, records the refresh time, and leaves the swipe spinner to stop a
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
     * Shows the list and stops indicators before looking at the reply, then branches on the reply
     * id: the first-page id replaces the rows, the next-page id appends.
     */
    @Override
    public void onSuccess(String reqId, Object entity, Header[] headers) {
        showList();
        finishLoading();
        if (entity != null) {
            if ("getquestionlist_frist".equals(reqId)) {
                Gson gson = new Gson();
                // Re-serialising the entity gives the cache JSON in the shape parseCache reads
                // back with Gson.
                String json = gson.toJson(entity);
                MasterQuestionEntity quesList = (MasterQuestionEntity) entity;
                // Any first-page reply, even one carrying an error code, allows the next pull.
                canRefresh = true;

                if (quesList != null) {
                    if (quesList.getCode() == 0) {
                        listView.hideFooter();
                        hasNext = true;
                        // Rows are cleared before the result is inspected; with a null result the
                        // list stays empty and hasNext stays true.
                        adapter.clearItems();
                        MasterQuestionData result = quesList.getResult();
                        if (result != null) {
                            List<MasterQuesionDataBean> data = result.getData();
                            // Only a non-empty page updates the cache and cursor; an empty one
                            // switches to the empty view and keeps the old cache text, so later
                            // failures do not show the network error view.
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
                // Example: a next page with 20 rows and has_next 1 appends them, shows the footer
                // and keeps hasNext true; has_next 0 hides the footer and sets it false; zero rows
                // also set it false and keep nextMax.
                hasNext = true;
                if (quesList != null) {
                    if (quesList.getCode() == 0) {
                        listView.hideFooter();
                        hasNext = true;
                        MasterQuestionData result = quesList.getResult();
                        if (result != null) {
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
        if ("getquestionlist_next".equals(tag)) {
            hasNext = true;
        } else {
            canRefresh = true;
        }
        if (cachedJson.equals("")) {
            showNetworkError();
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_retry:
                // Goes straight to page one without onRefresh's delay or guard.
                nextMax = "";
                loadFirstPage();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // After 500 ms the indicators stop first, so a pull blocked by canRefresh does not leave a
        // spinner running.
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
        // After 500 ms; hasNext is cleared before sending, so repeated footer triggers produce one
        // request until onSuccess or onFail sets it again.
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
        // A user update blanks the cached reply, the same as logout, so the next loadCache shows
        // no rows.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            CacheUtils.putValue(activity, TAG, "");
        }
    }

    @Override
    public void onUserLogout() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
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
