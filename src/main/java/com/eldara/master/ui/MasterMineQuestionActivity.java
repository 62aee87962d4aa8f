/*
 * Shows the questions asked by the current uid as a paged list, first from a JSON copy of page one
 * kept in CacheUtils and then from the server. Pull-to-refresh, the retry button and a result from
 * the detail screen fetch page one. That response replaces the list and is written back to the
 * cache. Reaching the list end fetches the next page, using the next_max cursor from the last
 * applied page. Both requests report to onSuccess or onFail on this activity, which tell the pages
 * apart only by tag. The flags canRefresh and hasNext gate the delayed request runnables, so a
 * second request of the same kind is not started until onSuccess resets the flag.
 */
package com.eldara.master.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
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

public class MasterMineQuestionActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, UserNotifier.UserListener, XListView.OnLoadMoreListener, CMJsonCallback {
    /**
     * TAG is also the CacheUtils key for the cached first page, so renaming the class moves the
     * cache entry.
     */
    private static final String TAG = MasterMineQuestionActivity.class.getSimpleName();
    private LinearLayout rootLayout;
    private XListView listView;
    private CustomSwipeToRefresh swipeRefreshLayout;
    /**
     * Cursor taken from the last applied page's next_max and sent as "max" by requestNextPage; it
     * is cleared to an empty string before each first-page request.
     */
    private String nextMax;
    /**
     * Raw JSON of the cached first page; it stays null if the cache read throws, and onFail uses
     * its emptiness to decide whether the error view replaces the list.
     */
    private String cachedJson;
    private Handler handler;
    private LinearLayout emptyLayout;
    private TextView retryButton;
    private LinearLayout networkLayout;
    private MasterQuestionAdapter adapter;
    private QuestionBean questionBean;
    /**
     * Backing list handed to the adapter; rows are added and cleared through the adapter, not
     * through this field.
     */
    private List<MasterQuesionDataBean> questionList = new ArrayList<MasterQuesionDataBean>();

    private boolean firstLoad = false;
    /**
     * Gate for onRefresh: cleared when a first-page request is sent and set again only in
     * onSuccess for the first-page tag.
     */
    private boolean canRefresh = true;
    /**
     * Gate for onLoadMore: cleared when a next-page request is sent; onSuccess sets it from
     * has_next or from whether the returned page was empty.
     */
    private boolean hasNext = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_master_help_question);

        firstLoad = true;

        // initViews must run before loadCachedList because handleCachedJson adds rows through the
        // adapter created there. No network request is made here: the cached page is all that is
        // shown until a refresh, retry or detail-screen result.
        initViews();
        loadCachedList();
    }

    private void loadCachedList() {
        try {
            // With the empty-string default, a missing entry yields "", which the isEmpty check
            // below skips; a thrown exception leaves cachedJson null, which isEmpty also treats as
            // empty.
            Object temp = CacheUtils.getValue(this, TAG, "");
            cachedJson = temp.toString();
        } catch (Exception e) {
            BcbLogger.debug("", e);
        }

        if (!TextUtils.isEmpty(cachedJson)) {
            handleCachedJson(cachedJson);
        }
    }

    /**
     * Parses a stored response with Gson and applies it like a first-page success, but without
     * clearing the adapter or touching the cache. A parse failure leaves questionEntity null and
     * changes nothing; a non-zero code only shows the message.
     */
    private void handleCachedJson(String json) {
        MasterQuestionEntity questionEntity = null;
        try {
            Gson gson = new Gson();
            questionEntity = gson.fromJson(json, MasterQuestionEntity.class);
        } catch (Exception e) {
            BcbLogger.debug("", e);
        }
        if (questionEntity != null) {
            if (questionEntity.getCode() == 0) {
                MasterQuestionData result = questionEntity.getResult();
                if (result != null) {
                    List<MasterQuesionDataBean> list = result.getData();
                    adapter.addItems(list);
                    // Keeping the cached page's cursor lets load-more continue right after the
                    // cached rows without refetching page one first.
                    nextMax = result.getNext_max();

                    if (result.getHas_next() == 0) {// 没有下一页了
                        listView.disableLoadMore();
                        hasNext = false;
                    } else {
                        listView.enableLoadMore();
                        hasNext = true;
                    }
                }
            } else {
                ToastUtils.showToast(this, questionEntity.getMessage());
            }
        }
    }

    private void initViews() {
        handler = new Handler();
        // One QuestionBean is reused and overwritten on every item click instead of being built
        // per click.
        questionBean = new QuestionBean();

        emptyLayout = (LinearLayout) findViewById(R.id.ll_empty);
        TextView emptyText = (TextView) findViewById(R.id.tv_empty);
        TextView titlebar_title = (TextView) findViewById(R.id.titlebar_title);
        ImageView tvBack = (ImageView) findViewById(R.id.titlebar_submit);
        retryButton = (TextView) findViewById(R.id.tv_retry);
        networkLayout = (LinearLayout) findViewById(R.id.ll_network);
        swipeRefreshLayout = (CustomSwipeToRefresh) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        tvBack.setOnClickListener(this);
        setTitlePadding(findViewById(R.id.rl_title));
        emptyText.setText("暂无问题");
        titlebar_title.setText("我的提问");
        rootLayout = (LinearLayout) findViewById(R.id.ll_root);
        listView = (XListView) findViewById(R.id.listView);
        listView.setOnLoadMoreListener(this);
        listView.setLoadMoreEnabled(true);
        listView.reset();
        // Registers for user events so that onUserLogout can wipe the cached page.
        UserNotifier.getInstance().addListener(this);
        adapter = new MasterQuestionAdapter(this, R.layout.activity_mine_question_item, questionList);
        listView.setAdapter(adapter);

        adapter.setClickListener(new OnSelectListener() {
            @Override
            public void onSelect(int position) {
                // Copies the tapped row's fields into the shared bean and passes it whole to the
                // detail screen, with flags marking the question as the user's own. The screen is
                // launched with request code 101.
                MasterQuesionDataBean questionEntity = (MasterQuesionDataBean) adapter.getItem(position);
                if (questionBean == null) {
                    questionBean = new QuestionBean();
                }
                questionBean.setQuestion_id(questionEntity.getQuestion_id());
                questionBean.setUser_name(questionEntity.getUser_name());
                questionBean.setHas_reward(questionEntity.getHas_reward());
                questionBean.setReward(questionEntity.getReward());
                questionBean.setQuestion_content(questionEntity.getQuestion_content());
                questionBean.setAttachs_small(questionEntity.getAttachs_small());
                questionBean.setAttachs_big(questionEntity.getAttachs_big());
                questionBean.setAppend(questionEntity.getAppend());
                questionBean.setAdd_time(questionEntity.getAdd_time());
                questionBean.setSeries_name(questionEntity.getSeries_name());
                questionBean.setBrand_name(questionEntity.getBrand_name());
                questionBean.setUid(questionEntity.getUid());
                questionBean.setAvatar_file_small(questionEntity.getAvatar_file_small());
                questionBean.setIs_expert(questionEntity.is_expert());
                questionBean.setBest_answer(questionEntity.getBest_answer());
                questionBean.setPoint(questionEntity.getPoint());
                questionBean.setSettle_type(questionEntity.getSettle_type());
                Intent detailIntent = new Intent(MasterMineQuestionActivity.this, QuestionDetailslActivity.class);
                detailIntent.putExtra("questionBean", questionBean);
                detailIntent.putExtra("type", String.valueOf(0));
                detailIntent.putExtra("is_master", true);
                detailIntent.putExtra("isOwn", true);
                detailIntent.putExtra("question_id", questionEntity.getQuestion_id());
                startActivityForResult(detailIntent, 101);
            }
        });
    }

    /**
     * The retry listener is attached only when the error view is shown; a tap reaches the tv_retry
     * case in onClick.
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
        // The swipe layout is hidden while the list is visible and is shown only in the empty
        // state by showEmpty.
        swipeRefreshLayout.setVisibility(View.GONE);
    }

    public void showEmpty() {
        listView.setVisibility(View.GONE);
        networkLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        swipeRefreshLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Ends both the XListView header and footer spinners, stamps the refresh time and schedules
     * the swipe spinner to stop.
     */
    private void stopLoading() {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime(TimeUtil.currentTimeString());
        stopRefreshAnimation();
    }

    private void stopRefreshAnimation() {
        // The swipe spinner stops one second (1 × 1000 ms) later, not at once.
        swipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
            }
        }, 1L * 1000);
    }

    @Override
    public void onSuccess(String tag, Object result, Header[] headers) {
        // showList and stopLoading run for every success, before the tag or the payload is
        // checked.
        showList();
        stopLoading();
        if (result != null) {

            if ("getquestionlist_frist".equals(tag)) {
                Gson gson = new Gson();
                // Serialized before the cast, so the cache holds the whole entity in the form that
                // handleCachedJson later parses.
                String questionListjson = gson.toJson(result);
                MasterQuestionEntity questionEntity = (MasterQuestionEntity) result;
                // Reopens the refresh gate for any first-page response, even one with an error
                // code.
                canRefresh = true;
                if (questionEntity != null) {
                    if (questionEntity.getCode() == 0) {
                        listView.disableLoadMore();
                        hasNext = true;
                        // Rows are cleared only on code 0; an error code keeps the old rows and
                        // only shows a toast.
                        adapter.clearItems();
                        MasterQuestionData data = questionEntity.getResult();
                        if (data != null) {
                            List<MasterQuesionDataBean> mQuestionList = data.getData();
                            // Example: a page of 20 rows with has_next 1 is shown and cached, and
                            // it enables load-more. A page of 0 rows shows the empty view and is
                            // not cached, so the previous cached copy stays.
                            if (mQuestionList.size() != 0) {
                                adapter.addItems(mQuestionList);
                                // 缓存第一页数据
                                CacheUtils.putValue(this, TAG, questionListjson);
                                cachedJson = questionListjson;
                                nextMax = data.getNext_max();
                                if (data.getHas_next() == 0) {// 没有下一页了
                                    listView.disableLoadMore();
                                    hasNext = false;
                                } else {
                                    listView.enableLoadMore();
                                    hasNext = true;
                                }
                            } else {
                                hasNext = false;
                                showEmpty();
                            }
                        }
                    } else {
                        ToastUtils.showToast(this, questionEntity.getMessage());
                    }
                }
            }
            if ("getquestionlist_next".equals(tag)) {
                MasterQuestionEntity questionEntity = (MasterQuestionEntity) result;
                // hasNext is set true up front, so an error code or a missing result allows
                // load-more requests again.
                hasNext = true;
                if (questionEntity != null) {
                    if (questionEntity.getCode() == 0) {
                        listView.disableLoadMore();
                        hasNext = true;
                        MasterQuestionData data = questionEntity.getResult();
                        if (data != null) {
                            // An empty next page stops further requests, and load-more stays
                            // disabled from the call just above.
                            if (data.getData().size() == 0) {
                                hasNext = false;
                            } else {
                                adapter.addItems(data.getData());
                                nextMax = data.getNext_max();
                                if (data.getHas_next() == 0) {// 没有下一页了
                                    listView.disableLoadMore();
                                    hasNext = false;
                                } else {
                                    listView.enableLoadMore();
                                    hasNext = true;
                                }
                            }
                        }
                    } else {
                        ToastUtils.showToast(this, questionEntity.getMessage());
                    }
                }
            }
        }
    }

    @Override
    public void onFail(String tag, int statusCode, String errorStr, Header[] headers) {
        stopLoading();
        // With a cached page on screen, a failed request keeps the list; the error view appears
        // only when no cached page was read.
        if (TextUtils.isEmpty(cachedJson)) {// 网络请求失败
            showNetworkError();
        }
    }

    private void requestFirstPage() {
        HashMap<String, String> map = new HashMap<String, String>();
        // Both requests send uid, limit 20 and type 3; only requestNextPage adds "max". Exceptions
        // thrown while sending are only logged, so they bring up no error view.
        map.put("uid", MasterApplication.uid);
        map.put("limit", "20");
        map.put("type", "3");
        try {
            sender.getWithTokenOnUI(this, CMRequestType.GET_FRIST_RESOLVED_QUESTION_LIST, map, "MNQW23XCVOPa", this);
        } catch (Exception e) {
            BcbLogger.debug("", e);
        }
    }

    private void requestNextPage() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("uid", MasterApplication.uid);
        map.put("limit", "20");
        map.put("type", "3");
        // nextMax holds the next_max of the last applied page, so each request continues after the
        // rows already shown, 20 at a time.
        map.put("max", nextMax);
        try {
            sender.getWithTokenOnUI(this, CMRequestType.GET_NEXT_RESOLVED_QUESTION_LIST, map, "MNQW23XCVOPa", this);
        } catch (Exception e) {
            BcbLogger.debug("", e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The check tests resultCode, not requestCode, against 101 and also needs non-null data.
        // It then reloads page one through onRefresh, which still respects canRefresh.
        if (data != null && resultCode == 101) {
            nextMax = "";
            onRefresh();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_submit:
                finish();
                break;
            case R.id.tv_retry:
                // Retry calls requestFirstPage directly, bypassing both the canRefresh gate and
                // the 500 ms delay used by onRefresh.
                nextMax = "";
                requestFirstPage();
                break;
        }
    }

    @Override
    public void onUserUpdate() {

    }

    @Override
    public void onUserLogout() {
        // Overwrites the cached page with "", so a later loadCachedList finds nothing to show.
        CacheUtils.putValue(this, TAG, "");
    }

    @Override
    public void onUserLogin(UserBean user) {

    }

    @Override
    public void onRegion() {

    }

    @Override
    public void onRefresh() {
        // After 500 ms, stops any running spinners and requests page one only if canRefresh is
        // set. The flag is then cleared, so further pulls before a first-page success just stop
        // spinners without sending.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopLoading();
                if (canRefresh) {
                    nextMax = "";
                    canRefresh = false;
                    requestFirstPage();
                }
            }
        }, 1L * 500);
    }

    @Override
    public void onLoadMore() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // hasNext is cleared before sending, so repeated load-more callbacks during the
                // request are ignored until onSuccess sets it again.
                if (hasNext) {
                    hasNext = false;
                    requestNextPage();
                }
            }
        }, 1L * 500);
    }
}
