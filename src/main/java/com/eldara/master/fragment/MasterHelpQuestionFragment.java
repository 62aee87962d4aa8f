/*
 * Shows a paged list of help questions of type "15", first filled from the cached JSON of the last
 * first page and then from server requests whose replies come back through onSuccess and onFail,
 * dispatched on messageId. The code starts first-page requests only from a pull-to-refresh or the
 * retry button, and next-page requests only from load-more. The fields nextMax, refreshing and
 * hasMore are shared by these paths: nextMax is the paging cursor, and the two flags let only one
 * refresh or load-more request be sent until its reply arrives. onCreateView must inflate rootView
 * before loadData, and initView must run before loadCache because parsing writes into the adapter
 * and listView. Row taps open the question detail screen, answer taps check auth before opening
 * chat, and user update or logout empties the cache.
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
 * 帮助问题
 */
public class MasterHelpQuestionFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, UserNotifier.UserListener,
        XListView.OnLoadMoreListener, CMJsonCallback {

    /**
     * Besides logging, TAG is the CacheUtils key under which the first page's JSON is stored and
     * cleared.
     */
    private static final String TAG = MasterHelpQuestionFragment.class.getSimpleName();

    private View rootView;

    private LinearLayout emptyLayout;
    private TextView emptyText;
    private TextView retryButton;
    private LinearLayout networkLayout;
    private CustomSwipeToRefresh swipeRefreshLayout;

    private LinearLayout llRoot;

    private QuestionListAdapter adapter;
    private Context context;
    /**
     * Set in onCreateView just before loadData, which tests it together with isVisibleToUser.
     */
    private boolean initialized = false;
    private XListView listView;
    private Handler handler;
    /**
     * Backing list handed to the adapter; this class only changes it through adapter.addItems and
     * adapter.clearItems.
     */
    private List<MasterQuesionDataBean> questionList = new ArrayList<>();
    private QuestionBean questionBean;

    /**
     * Last first-page JSON, from the cache or a successful non-empty first page; while it is
     * empty, onFail switches to the network-error screen.
     */
    private String cachedJson;
    /**
     * Paging cursor taken from the server's next_max, sent as "max" for the next page and reset to
     * "" before each first-page request.
     */
    private String nextMax = "";
    /**
     * Gate for pull-to-refresh: onRefresh sends a first-page request only while this is true and
     * clears it, so a second pull before the reply is ignored; onSuccess and onFail set it back.
     */
    private boolean refreshing = true;
    /**
     * Same gate for load-more; it also stays false once the server reports has_next 0 or an empty
     * page, which stops further pages.
     */
    private boolean hasMore = true;

    @Override
    protected void loadData() {
        // Builds views and shows the cache when either flag is false; on the call from
        // onCreateView initialized is already true, so it then hinges on isVisibleToUser alone.
        if (!initialized || !isVisibleToUser) {
            if (getActivity() != null) {
                initView();
                loadCache();
            }
        }
    }

    /**
     * 查询第一页的数据
     */
    private void requestFirstPage() {
        if (getActivity() != null) {
            // limit 20 sets the page size, and type "15" is the same value given to the adapter in
            // initView.
            HashMap<String, String> map = new HashMap<>();
            map.put("uid", MasterApplication.uid);
            map.put("limit", "20");
            map.put("type", "15");
            // Exceptions while sending are only logged; a sent request answers through this
            // fragment's onSuccess or onFail.
            try {
                // 查询需要登录
                httpSender.getWithTokenOnUI(context, CMRequestType.GET_FRIST_RESOLVED_QUESTION_LIST,
                        map, "YOUR_APP_KEY", this);
            } catch (Exception e) {
                BcbLogger.error("", e);
            }
        }
    }

    /**
     * 下一页
     */
    private void requestNextPage() {
        if (getActivity() != null) {
            HashMap<String, String> map = new HashMap<>();
            map.put("uid", MasterApplication.uid);
            map.put("limit", "20");
            map.put("type", "15");
            // max carries the previous page's next_max, so the server continues after the last
            // loaded item.
            map.put("max", nextMax);
            try {
                httpSender.getWithTokenOnUI(context, CMRequestType.GET_NEXT_RESOLVED_QUESTION_LIST,
                        map, "YOUR_APP_KEY", this);
            } catch (Exception e) {
                BcbLogger.error("", e);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so rootView is not attached to container here.
        rootView = LayoutInflater.from(getActivity()).inflate(
                R.layout.fragment_master_help_question, null);
        // Must be set before loadData so its check sees the view as created.
        initialized = true;
        loadData();
        return rootView;
    }

    private void loadCache() {
        // 加载上次的缓存
        try {
            // An exception while reading is logged and leaves cachedJson unchanged; an empty value
            // skips parsing.
            cachedJson = CacheUtils.getValue(getActivity(), TAG, "").toString();
        } catch (Exception e) {
            BcbLogger.error("", e);
        }
        if (!TextUtils.isEmpty(cachedJson)) {
            parseCache(cachedJson);
        }
    }

    /**
     * Parses with Gson into the same entity type a live reply uses; on code 0 it appends the
     * cached items, restores the cursor and sets the footer, otherwise it toasts the stored
     * message. Unlike a live first page, it does not clear the adapter first.
     */
    private void parseCache(String cachedJson) {
        MasterQuestionEntity questionData = null;
        try {
            Gson gson = new Gson();
            questionData = gson.fromJson(cachedJson, MasterQuestionEntity.class);
        } catch (Exception e) {
            BcbLogger.error("", e);
        }
        if (questionData != null) {
            if (questionData.getCode() == 0) {
                MasterQuestionData result = questionData.getResult();
                if (result != null) {
                    List<MasterQuesionDataBean> list = result.getData();
                    adapter.addItems(list);
                    nextMax = result.getNext_max();
                    // has_next 0 marks the last page, so the footer is hidden and load-more is
                    // gated off; any other value shows the footer and keeps load-more open.
                    if (result.getHas_next() == 0) {
                        listView.hideFooter();
                        hasMore = false;
                    } else {
                        listView.showFooter();
                        hasMore = true;
                    }
                }
            } else {
                ToastUtils.showToast(context, questionData.getMessage());
            }
        }
    }

    /**
     * 初始化界面
     */
    private void initView() {
        // Handler on the thread running initView, used to delay refresh and load-more work by 500
        // ms.
        handler = new Handler();
        context = getActivity();
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.ll_empty);
        emptyText = (TextView) rootView.findViewById(R.id.tv_empty);
        retryButton = (TextView) rootView.findViewById(R.id.tv_retry);
        networkLayout = (LinearLayout) rootView.findViewById(R.id.ll_network);
        swipeRefreshLayout = (CustomSwipeToRefresh) rootView.findViewById(R.id.swipeRefreshLayout);

        swipeRefreshLayout.setOnRefreshListener(this);
        llRoot = (LinearLayout) rootView.findViewById(R.id.ll_root);
        listView = (XListView) rootView.findViewById(R.id.listView);
        // 设置加载更多的监听
        listView.setLoadMoreListener(this);
        // 设置true只加载更多界面，false不显示底部加载更多元素
        listView.setLoadMoreEnable(true);
        // 第一次进入，显示加载动画
        listView.startLoading();

        emptyText.setText("暂无问题");
        // Registers for user changes so onUserUpdate and onUserLogout can empty the cache key.
        UserNotifier.getInstance().addListener(this);

        // The "15" given here matches the type parameter sent with every request.
        adapter = new QuestionListAdapter(getActivity(), R.layout.activity_question_item, questionList, imageOptions, "15");
        listView.setAdapter(adapter);

        // 点击ITEM
        adapter.setItemClickListener(new OnSelectListener() {
            @Override
            public void onSelect(int position) {

                // Copies the tapped row into the reused questionBean, which goes to
                // QuestionDetailslActivity as an extra along with the question id, started with
                // request code 101.
                MasterQuesionDataBean data = (MasterQuesionDataBean) adapter.getItem(position);
                if (data != null) {
                    if (questionBean == null) {
                        questionBean = new QuestionBean();
                    }
                    questionBean.setQuestion_id(data.getQuestion_id());
                    questionBean.setUser_name(data.getUser_name());
                    questionBean.setHas_reward(data.getHas_reward());
                    questionBean.setReward(data.getReward());
                    questionBean.setQuestion_content(data.getQuestion_content());
                    questionBean.setAttachs_small(data.getAttachs_small());
                    questionBean.setAttachs_big(data.getAttachs_big());
                    questionBean.setAppend(data.getAppend());
                    questionBean.setAdd_time(data.getAdd_time());
                    questionBean.setSeries_name(data.getSeries_name());
                    questionBean.setBrand_name(data.getBrand_name());
                    questionBean.setUid(data.getUid());
                    questionBean.setAvatar_file_small(data.getAvatar_file_small());
                    questionBean.setIs_expert(data.is_expert());
                    questionBean.setBest_answer(data.getBest_answer());
                    questionBean.setPoint(data.getPoint());
                    questionBean.setSettle_type(data.getSettle_type());

                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        Intent intent = new Intent(activity, QuestionDetailslActivity.class);
                        intent.putExtra("questionBean", questionBean);
                        intent.putExtra("type", String.valueOf(0));
                        intent.putExtra("is_master", true);// 大咖跳转传参
                        intent.putExtra("question_id", data.getQuestion_id());
                        startActivityForResult(intent, 101);
                    }
                }
            }
        });

        adapter.setAskClickListener(new OnValueChangeListener() {
            @Override
            public void onValueChanged(int position) {
                // 解答
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    // Compares the auth code from MasterApplication.getAuthMessage with three
                    // values; any match shows the auth-fail dialog instead of opening the chat.
                    if (MasterApplication.getAuthMessage(activity).getAuth_code() == 11003
                            || MasterApplication.getAuthMessage(activity).getAuth_code() == 11004
                            || MasterApplication.getAuthMessage(activity).getAuth_code() == 11006) {
                        //  基础认证监测
                        DialogUtils.showAuthFailDialog(MasterApplication.getAuthMessage(activity), activity);
                    } else {
                        MasterQuesionDataBean data = (MasterQuesionDataBean)
                                adapter.getItem(position);
                        if (data != null) {
                            if (questionBean == null) {
                                questionBean = new QuestionBean();
                            }
                            questionBean.setUser_name(data.getUser_name());
                            questionBean.setQuestion_content(data.getQuestion_content());
                            questionBean.setQuestion_id(data.getQuestion_id());
                            questionBean.setUid(data.getUid());
                            questionBean.setAvatar_file_small(data.getAvatar_file_small());
                            questionBean.setIs_expert(data.is_expert());
                            questionBean.setIs_closed(data.getIs_closed());

                            // The question reaches ChatActivity through the static
                            // AppState.questionAnswer, replaced on each tap and carrying the
                            // current user's uid, while the intent only carries flags.
                            AppState.questionAnswer = new QuestionAnswer();
                            AppState.questionAnswer.setQuestionBean(questionBean);
                            AppState.questionAnswer.setUid(
                                    MasterApplication.getUser(getActivity()).getUid());
                            Intent intent = new Intent(getActivity(), ChatActivity.class);
                            intent.putExtra("is_expert",
                                    questionBean.is_expert());
                            intent.putExtra("is_master", true);
                            startActivity(intent);
                        }
                    }
                }
            }
        });
    }

    /**
     * 网络错误
     */
    public void showNetworkError() {
        // The three show methods switch between list, network-error layout and empty layout; the
        // retry listener is attached here, when the error screen appears.
        listView.setVisibility(View.GONE);
        networkLayout.setVisibility(View.VISIBLE);
        retryButton.setOnClickListener(this);
        emptyLayout.setVisibility(View.GONE);
        swipeRefreshLayout.setVisibility(View.GONE);
    }

    /**
     * 显示列表
     */
    public void showListContent() {
        // Hides the swipe layout as well, leaving only the list visible.
        listView.setVisibility(View.VISIBLE);
        networkLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        swipeRefreshLayout.setVisibility(View.GONE);
    }

    /**
     * 列表为空
     */
    public void showEmptyView() {
        // The empty layout is shown together with the swipe layout, so pull-to-refresh stays
        // available with no items.
        listView.setVisibility(View.GONE);
        networkLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        swipeRefreshLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Called first in both callbacks and in the refresh runnable, so list and swipe spinners stop
     * whatever the outcome.
     */
    private void finishLoading() {
        // 停止刷新和加载更多，更新刷新时间
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime(TimeUtil.currentTimeString());
        hideRefreshing();
    }

    private void hideRefreshing() {
        // The swipe spinner is cleared one second later.
        swipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
            }
        }, 1000);
    }

    @Override
    public void onSuccess(String messageId, Object result, Header[] headers) {
        // These run before messageId is checked, so any success reply, even with a non-zero code,
        // switches to the list view.
        showListContent();
        finishLoading();
        if (result != null) {
            if ("getquestionlist_frist".equals(messageId)) {
                // 在第一页获取的数据，清除原有的数据
                Gson gson = new Gson();
                // Re-serializes the parsed result so the cache holds JSON that parseCache can read
                // back as MasterQuestionEntity.
                String json = gson.toJson(result);

                MasterQuestionEntity questionData = (MasterQuestionEntity) result;
                // Reopens the refresh gate closed in onRefresh.
                refreshing = true;

                if (questionData != null) {
                    if (questionData.getCode() == 0) {
                        listView.hideFooter();
                        hasMore = true;
                        // Only a code 0 reply replaces the loaded items; e.g. a first page of 20
                        // items with has_next 1 leaves 20 rows, footer shown, hasMore true, and
                        // the next load-more sends max set to that page's next_max.
                        adapter.clearItems();

                        MasterQuestionData data = questionData.getResult();
                        if (data != null) {
                            List<MasterQuesionDataBean> list = data.getData();
                            if (list.size() != 0) {
                                adapter.addItems(list);
                                // The cache is written only for a non-empty first page, so an
                                // empty reply keeps the previous cache while showing the empty
                                // view.
                                CacheUtils.putValue(context, TAG, json);
                                cachedJson = json;

                                nextMax = data.getNext_max();
                                if (data.getHas_next() == 0) {
                                    listView.hideFooter();
                                    hasMore = false;
                                } else {
                                    listView.showFooter();
                                    hasMore = true;
                                }
                            } else {
                                // An empty first page closes load-more and replaces the list with
                                // the empty view.
                                hasMore = false;
                                showEmptyView();
                            }
                        }
                    } else {
                        ToastUtils.showToast(getActivity(), questionData.getMessage());
                    }
                }
            }

            if ("getquestionlist_next".equals(messageId)) {
                MasterQuestionEntity questionData = (MasterQuestionEntity) result;
                // Reopened before parsing, so a non-zero code or null result still allows another
                // load-more attempt.
                hasMore = true;
                if (questionData != null) {
                    if (questionData.getCode() == 0) {
                        listView.hideFooter();
                        hasMore = true;
                        MasterQuestionData data = questionData.getResult();
                        if (data != null) {
                            List<MasterQuesionDataBean> list = data.getData();
                            // An empty next page stops load-more but leaves nextMax as it was.
                            if (list.size() == 0) {
                                hasMore = false;// 为空页时，就不加载更多了，只刷新
                            } else {
                                adapter.addItems(data.getData());
                                nextMax = data.getNext_max();
                                if (data.getHas_next() == 0) {
                                    listView.hideFooter();// 设置底部是否显示加载更多，在没有得页面，不显示
                                    hasMore = false;
                                } else {
                                    listView.showFooter();
                                    hasMore = true;
                                }
                            }
                        }

                    } else {
                        ToastUtils.showToast(getActivity(), questionData.getMessage());
                    }
                }
            }
        }

    }

    @Override
    public void onFail(String messageId, int statusCode, String responseString, Header[] headers) {
        // Stops spinners, then reopens the gate of whichever request failed so it can be tried
        // again.
        finishLoading();
        // 请求失败后允许再次刷新或加载更多
        if ("getquestionlist_frist".equals(messageId)) {
            refreshing = true;
        }
        if ("getquestionlist_next".equals(messageId)) {
            hasMore = true;
        }
        //第一次进来请求失败的判断
        if (cachedJson.equals("")) {
            showNetworkError();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_retry:
                // Retry restarts paging from the first page with the cursor cleared and does not
                // consult the refresh gate.
                nextMax = "";
                requestFirstPage();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // The refresh work runs after 500 ms; spinners are stopped before the request is sent, and
        // the reply stops them again.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finishLoading();
                if (refreshing) {
                    nextMax = "";
                    refreshing = false;
                    requestFirstPage();
                }
            }
        }, 500);
    }

    @Override
    public void onLoadMore() {
        // After 500 ms, a next page is requested only if the gate is open, closing it until the
        // reply.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (hasMore) {
                    hasMore = false;
                    requestNextPage();
                }
            }
        }, 500);
    }

    /**
     * Required by UserListener; nothing is done here.
     */
    @Override
    public void onRegion() {

    }

    @Override
    public void onUserUpdate() {
        //用户信息更新时，清空缓存
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Writing "" makes the next loadCache skip parsing; the items already shown and
            // cachedJson in memory stay as they are.
            CacheUtils.putValue(activity, TAG, "");
        }
    }

    @Override
    public void onUserLogin(UserBean user) {

    }

    @Override
    public void onUserLogout() {
        //退出登录时，清空缓存
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Same cache clearing as on user update, so a later start shows no list from the
            // cache.
            CacheUtils.putValue(activity, TAG, "");
        }
    }
}
