/*
 * Shows a paged list of resolved questions with pull-to-refresh and load-more. On load it first
 * shows the list saved in the cache under TAG, then asks the server for a first page of 20 items.
 * Every response comes back to onSuccess or onFail, which branch on the request type string. Each
 * page's next_max becomes nextMax, the cursor sent as "max" on the next page request. The
 * canRefresh and hasMore flags let only one first-page request and one next-page request be
 * pending at a time. Tapping an item opens its detail screen, and tapping its answer control opens
 * a chat.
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
 * Acts as its own swipe-refresh, click, user-event, load-more and HTTP callback, so every request
 * made here reports back through onSuccess or onFail.
 */
public class ResolvedQuestionFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, UserNotifier.UserListener,
        XListView.OnLoadMoreListener, CMJsonCallback {
    private static final String TAG = ResolvedQuestionFragment.class
            .getSimpleName();
    private View rootView;
    private LinearLayout llRoot;
    private XListView listView;
    private QuestionListAdapter adapter;
    private Context context;
    private CustomSwipeToRefresh swipeRefreshLayout;
    private LinearLayout loadingLayout;
    private TextView emptyText;
    private LinearLayout networkLayout;
    private TextView retryButton;
    private QuestionBean questionBean;
    private Handler handler;
    /**
     * The backing list handed to the adapter when it is built; the adapter's addItems and
     * clearItems calls change what the list shows.
     */
    private List<MasterQuesionDataBean> questionList = new ArrayList<MasterQuesionDataBean>();
    /**
     * Holds the JSON loaded from the cache or last saved from a non-empty first page; while it is
     * non-empty, onFail keeps the current list instead of showing the network error view.
     */
    private String cachedJson;
    private boolean isViewCreated = false;
    /**
     * Paging cursor taken from the server's next_max; it starts empty and is reset to "" by
     * refresh and retry before a first-page request.
     */
    private String nextMax = "";
    /**
     * Guards pull-to-refresh. It is cleared when a first-page request goes out and set again when
     * the first-page success or failure callback runs.
     */
    private boolean canRefresh = true;
    /**
     * Cleared by onLoadMore when a next-page request goes out and set again by either callback; it
     * becomes false when the server reports no next page or returns an empty page.
     */
    private boolean hasMore=true;

    /**
     * Builds the views, shows cached data and requests the first page. It returns early when the
     * view is created and the fragment is visible, and when it is detached from an activity.
     */
    @Override
    protected void loadData() {
        // isVisibleToUser is a field of BaseFragment; this check uses it together with
        // isViewCreated.
        if (true == isViewCreated && true == isVisibleToUser) {
            return;
        }

        if (getActivity() == null) {
            return;
        }

        initViews();
        loadCache();
        loadFirstPage();
    }

    /**
     * Sends a first-page request for 20 items, with the type parameter "16" that is also passed to
     * the adapter; the response arrives in onSuccess or onFail through this fragment as callback.
     */
    private void loadFirstPage() {
        if (getActivity()==null)
            return;

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("uid", MasterApplication.uid);
        map.put("limit", "20");//每次加载的个数
        map.put("type", "16");
        try {
            httpSender.getWithTokenOnUI(context,
                    CMRequestType.GET_FRIST_RESOLVED_QUESTION_LIST, map,
                    "API_TOKEN_PLACEHOLDER", this);
        } catch (Exception e) {
            // A failure to send the request is only logged.
            BcbLogger.debug("", e);
        }
    }

    /**
     * Same request as loadFirstPage plus "max" set to nextMax, so the server continues after the
     * last page received.
     */
    private void loadNextPage() {
        if (getActivity()==null)
            return;

        HashMap<String,String> map = new HashMap<String, String>();
        map.put("uid",MasterApplication.uid);
        map.put("limit","20");//每次加载的个数
        map.put("type", "16");
        map.put("max",nextMax);

        try {
            httpSender.getWithTokenOnUI(context,
                    CMRequestType.GET_NEXT_RESOLVED_QUESTION_LIST,
                    map, "API_TOKEN_PLACEHOLDER", this);

        } catch (Exception e) {
            BcbLogger.debug("", e);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = LayoutInflater.from(getActivity()).inflate(
                R.layout.fragment_master_help_question, null);
        // Set before loadData runs so that loadData can test it along with visibility.
        isViewCreated = true;
        loadData();

        return rootView;
    }

    /**
     * Reads the cached JSON with "" as default; if the read throws, cachedJson keeps its earlier
     * value, and TextUtils.isEmpty treats that null or empty value as nothing to show.
     */
    private void loadCache() {
        // 获取缓存的数据
        try {
            cachedJson = CacheUtils.getValue(getActivity(),
                    TAG, "").toString();
        } catch (Exception e) {
            BcbLogger.debug("", e);
        }

        if (!TextUtils.isEmpty(cachedJson)) {
            showCache(cachedJson);
        }
    }

    /**
     * Must run after initViews, because it appends to the adapter and changes the footer of
     * listView. A failed parse leaves questionEntity null, and then nothing is shown.
     */
    private void showCache(String json) {
        MasterQuestionEntity questionEntity = null;
        try {
            Gson gson = new Gson();
            questionEntity = gson.fromJson(json, MasterQuestionEntity.class);
        } catch (Exception ex) {
            BcbLogger.debug("", ex);

        }

        if (questionEntity != null) {
            // A code of 0 means the response holds data; any other code only shows the server's
            // message as a toast.
            if (questionEntity.getCode() == 0) {
                MasterQuestionData datas = (MasterQuestionData) questionEntity
                        .getResult();
                if (datas != null) {
                    List<MasterQuesionDataBean> list = datas.getData();
                    // Appends the cached items; a later successful first page calls clearItems, so
                    // these items are replaced rather than duplicated.
                    adapter.addItems(list);
                    nextMax = datas.getNext_max();
                    // has_next 0 hides the footer and stops load-more; any other value shows the
                    // footer so the user can scroll on to the next page.
                    if (datas.getHas_next() == 0) {
                        listView.hideFooter();
                        hasMore=false;
                    } else {
                        listView.showFooter();
                        hasMore=true;
                    }
                }
            } else {

                ToastUtils.showToast(context,
                        questionEntity.getMessage());

            }
        }
    }

    /**
     * Looks up all views, builds the adapter over questionList and wires the listeners; it also
     * registers this fragment with UserNotifier so the logout callback can clear the cache.
     */
    private void initViews() {
        handler = new Handler();
        context = getActivity();
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.ll_empty);
        emptyText = (TextView) rootView.findViewById(R.id.tv_empty);
        retryButton = (TextView) rootView.findViewById(R.id.tv_retry);
        networkLayout = (LinearLayout) rootView.findViewById(R.id.ll_network);
        swipeRefreshLayout = (CustomSwipeToRefresh) rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        emptyText.setText("暂无问题");
        llRoot = (LinearLayout) rootView.findViewById(R.id.ll_root);
        listView = (XListView) rootView.findViewById(R.id.listView);
        listView.setLoadMoreListener(this);
        listView.setPullLoadEnable(true);
        UserNotifier.getInstance().addListener(this);
        adapter = new QuestionListAdapter(getActivity(),
                R.layout.activity_question_item, questionList, imageOptions,"16");
        listView.setAdapter(adapter);
        // The list's load state is set up before any cached or fetched items are added.
        listView.initLoadState();

        // Copies the tapped item's fields into the reused questionBean and opens the detail screen
        // with request code 101.
        adapter.setItemClickListener(new OnSelectListener() {
            @Override
            public void onSelect(int position) {
                // This local variable hides the questionList field within the listener.
                MasterQuesionDataBean questionList = (MasterQuesionDataBean) adapter
                        .getItem(position);
                if (questionList != null) {
                    // questionBean is kept across taps, so a field not set here, such as
                    // is_closed, keeps whatever the answer listener stored on an earlier tap.
                    if (questionBean == null) {
                        questionBean = new QuestionBean();
                    }
                    questionBean
                            .setQuestion_id(questionList.getQuestion_id());
                    questionBean.setUser_name(questionList.getUser_name());
                    questionBean.setHas_reward(questionList.getHas_reward());
                    questionBean.setReward(questionList.getReward());
                    questionBean.setQuestion_content(questionList
                            .getQuestion_content());
                    questionBean
                            .setAttachs_small(questionList.getAttachs_small());
                    questionBean
                            .setAttachs_big(questionList.getAttachs_big());
                    questionBean.setAppend(questionList.getAppend());
                    questionBean.setAdd_time(questionList.getAdd_time());
                    questionBean.setSeries_name(questionList.getSeries_name());
                    questionBean.setBrand_name(questionList.getBrand_name());
                    questionBean.setUid(questionList.getUid());
                    questionBean
                            .setAvatar_file_small(questionList.getAvatar_file_small());
                    questionBean.setIs_expert(questionList.is_expert());
                    questionBean.setBest_answer(questionList.getBest_answer());
                    questionBean.setPoint(questionList.getPoint());
                    questionBean.setSettle_type(questionList.getSettle_type());
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        Intent intent = new Intent(activity,
                                QuestionDetailslActivity.class);
                        intent.putExtra("questionBean", questionBean);
                        intent.putExtra("type", String.valueOf(0));
                        intent.putExtra("is_master", true);
                        intent.putExtra("question_id", questionList.getQuestion_id());
                        startActivityForResult(intent,
                                101);
                    }

                }

            }
        });

        // 答案点击事件
        adapter.setAskClickListener(new OnValueChangeListener() {
            @Override
            public void onValueChanged(int value) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    // When the stored auth code is 11003, 11004 or 11006, only the auth failure
                    // dialog is shown and no chat opens.
                    if (MasterApplication.getAuthMessage(activity)
                            .getAuth_code() == 11003
                            || MasterApplication.getAuthMessage(activity)
                            .getAuth_code() == 11004
                            || MasterApplication.getAuthMessage(activity)
                            .getAuth_code() == 11006) {
                        DialogUtils
                                .showAuthFailDialog(MasterApplication
                                        .getAuthMessage(activity), activity);
                    } else {

                        MasterQuesionDataBean profession = (MasterQuesionDataBean) adapter
                                .getItem(value);
                        if (profession != null) {
                            // Fills only the fields shown here; fields set by an earlier item tap
                            // stay in the shared questionBean.
                            if (questionBean == null) {
                                questionBean = new QuestionBean();
                            }
                            questionBean.setUser_name(profession.getUser_name());
                            questionBean.setQuestion_content(profession
                                    .getQuestion_content());
                            questionBean.setQuestion_id(profession
                                    .getQuestion_id());
                            questionBean.setUid(profession.getUid());
                            questionBean.setAvatar_file_small(profession
                                    .getAvatar_file_small());
                            questionBean.setIs_expert(profession.is_expert());
                            questionBean.setIs_closed(profession.getIs_closed());

                            // Replaces the static AppState.questionAnswer with one built for this
                            // question and for the logged-in user's uid, then starts ChatActivity.
                            AppState.questionAnswer = new QuestionAnswer();
                            AppState.questionAnswer
                                    .setQuestionBean(questionBean);

                            AppState.questionAnswer.setUid(MasterApplication
                                    .getUser(getActivity()).getUid());

                            Intent intent = new Intent(getActivity(),
                                    ChatActivity.class);
                            intent.putExtra("is_expert", questionBean.is_expert());
                            intent.putExtra("is_master",true);

                            startActivity(intent);
                        }

                    }
                }

            }
        });

    }

    /**
     * Hides the list and the swipe layout and shows the retry view; the retry button's click goes
     * to onClick.
     */
    public void showNetworkError() {
        listView.setVisibility(View.GONE);
        networkLayout.setVisibility(View.VISIBLE);
        retryButton.setOnClickListener(this);
        loadingLayout.setVisibility(View.GONE);
        swipeRefreshLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the list and hides the swipe layout, the empty view and the network error view.
     */
    public void showList() {
        listView.setVisibility(View.VISIBLE);
        networkLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        swipeRefreshLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the swipe layout holding the empty text and hides the list, so pulling on the empty
     * state still calls onRefresh.
     */
    public void showEmpty() {
        listView.setVisibility(View.GONE);
        networkLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        swipeRefreshLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Ends both the header refresh and the footer load-more states of the list and stamps the
     * refresh time. The swipe spinner is turned off one second later.
     */
    private void finishRefresh() {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime(TimeUtil.currentTimeString());
        hideRefreshDelayed();
    }

    private void hideRefreshDelayed() {
        swipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
            }
        }, 1000);
    }

    /**
     * The list is shown and refresh states are ended before the result is examined, for both
     * request types.
     */
    @Override
    public void onSuccess(String requestType, Object result, Header[] headers) {

        showList();
        finishRefresh();

        if (result != null) {
            String json = "";
            Gson gson = new Gson();
            MasterQuestionEntity questionEntity = null;

            if ("getquestionlist_frist".equals(requestType)) {
                // The result is serialized back to JSON so that the cache holds the same form that
                // showCache later parses.
                json = gson.toJson(result);
                questionEntity = (MasterQuestionEntity) result;
                canRefresh = true;
                if (questionEntity != null) {
                    if (questionEntity.getCode() == 0) {
                        // The footer is hidden first and shown again below only when the server
                        // reports a next page.
                        listView.hideFooter();
                        hasMore=true;

                        // Clears the cached or older items so that the first page replaces them
                        // instead of being appended to them.
                        adapter.clearItems();

                        MasterQuestionData datas = (MasterQuestionData) questionEntity
                                .getResult();
                        if (datas != null) {
                            List<MasterQuesionDataBean> list = datas.getData();
                            // An empty first page shows the empty view and does not change the
                            // cache, so the previous cachedJson is kept. Example: 20 items with
                            // has_next 1 and next_max "X" are cached, the footer is shown, and the
                            // next load-more sends max=X.
                            if(list.size()!=0) {

                                adapter.addItems(list);

                                CacheUtils.putValue(context,
                                        TAG, json);
                                cachedJson = json;

                                nextMax = datas.getNext_max();
                                if (datas.getHas_next() == 0) {
                                    listView.hideFooter();
                                    hasMore=false;
                                } else {
                                    listView.showFooter();
                                    hasMore=true;
                                }
                            }else {
                                hasMore = false;
                                showEmpty();
                            }

                        }
                    } else {
                        ToastUtils.showToast(getActivity(),
                                questionEntity.getMessage());
                    }
                }
            }
            // This is a separate if rather than an else, but requestType can match only one of the
            // two strings.
            if ("getquestionlist_next".equals(requestType)) {
                questionEntity = (MasterQuestionEntity) result;
                // Re-enables load-more right away, undoing the clear made in onLoadMore; the
                // branches below may clear it again.
                hasMore = true;
                if (questionEntity != null) {
                    if (questionEntity.getCode() == 0) {
                        listView.hideFooter();
                        hasMore=true;
                        MasterQuestionData datas = (MasterQuestionData) questionEntity
                                .getResult();
                        if (datas != null) {

                            // An empty next page stops further load-more, and the footer stays
                            // hidden because of the hideFooter call above.
                            if (datas.getData().size() == 0) {
                                hasMore = false;
                            } else {
                                adapter.addItems(datas.getData());

                                nextMax = datas.getNext_max();
                                if (datas.getHas_next() == 0) {
                                    listView.hideFooter();
                                    hasMore = false;
                                } else {
                                    listView.showFooter();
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

    /**
     * Re-arms whichever guard the failed request had cleared, so the user can try again. The
     * network error view replaces the list only when nothing was cached.
     */
    @Override
    public void onFail(String requestType, int statusCode, String errMessage,
                       Header[] headers) {
        finishRefresh();
        if ("getquestionlist_frist".equals(requestType)) {
            canRefresh = true;
        }
        if ("getquestionlist_next".equals(requestType)) {
            hasMore = true;
        }
        if (cachedJson.equals("")) {
            showNetworkError();
        }
    }

    @Override
    public void onClick(View arg0) {
        // 重试
        switch (arg0.getId()) {
            // Retry resets the cursor and sends a first-page request without checking or clearing
            // canRefresh.
            case R.id.tv_retry:
                nextMax = "";
                loadFirstPage();
                break;
            default:
                break;
        }
    }

    /**
     * Waits 500 ms, then ends the refresh UI and asks for the first page. While a first-page
     * request is pending, canRefresh stops a second one.
     */
    @Override
    public void onRefresh() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finishRefresh();
                if (canRefresh) {
                    nextMax = "";
                    canRefresh = false;
                    loadFirstPage();
                }
            }
        }, 500);
    }

    @Override
    public void onUserUpdate() {

    }

    @Override
    public void onUserLogin(UserBean userBean) {
    }

    /**
     * Stores an empty string under TAG, so the next loadCache finds nothing and shows no list
     * saved for the previous user.
     */
    @Override
    public void onUserLogout() {
        FragmentActivity activity = getActivity();
        if (activity != null)
            CacheUtils.putValue(activity,
                    TAG, "");
    }

    @Override
    public void onRegion() {

    }

    /**
     * After 500 ms, sends a next-page request only if hasMore is set. Clearing hasMore first
     * blocks repeated scroll triggers until onSuccess or onFail sets it again.
     */
    @Override
    public void onLoadMore() {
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
