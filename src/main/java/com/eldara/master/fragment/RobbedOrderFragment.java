/*
 * Shows one type of order (chosen through setType) as a paged list with pull-to-refresh, load-more
 * and a cached copy of the first page. loadData builds the views, sends the first-page request and
 * fills the adapter from cached JSON. Replies return to this fragment's onSuccess and onFail,
 * which tell first-page from next-page replies by tag. maxId carries the paging cursor between
 * requests, while refreshEnabled and hasMore block a second refresh or load-more until the
 * previous one answers. The cache key is TAG plus type, and it is emptied when the user is updated
 * or logs out.
 */
package com.eldara.master.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldara.log.BcbLogger;
import com.eldara.master.MasterApplication;
import com.eldara.master.R;
import com.eldara.master.adapter.CommonViewHolder;
import com.eldara.master.adapter.GenericListAdapter;
import com.eldara.master.common.CacheUtils;
import com.eldara.master.common.TimeUtil;
import com.eldara.master.manager.UserNotifier;
import com.eldara.master.model.UserBean;
import com.eldara.master.ui.OrderDetailActivity;
import com.eldara.master.utils.ToastUtils;
import com.eldara.master.widget.CustomSwipeToRefresh;
import com.eldara.master.widget.refresh.XListView;
import com.google.gson.Gson;
import com.loopj.http.bcb.CMJsonCallback;
import com.loopj.http.bcb.CMRequestType;
import com.loopj.http.entity.RobbedOrderData;
import com.loopj.http.entity.RobbedOrderEntity;
import com.loopj.http.entity.RobbedOrderResult;

import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

public class RobbedOrderFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, UserNotifier.UserListener, XListView.OnLoadMoreListener, CMJsonCallback {
    private static final String TAG = RobbedOrderFragment.class.getName();
    private Context context;
    private boolean viewCreated;
    private XListView listView;
    private View rootView;
    private CustomSwipeToRefresh swipeRefreshLayout;
    private List<RobbedOrderData> orderList;
    private GenericListAdapter<RobbedOrderData> adapter;
    private LinearLayout networkErrorLayout;
    private TextView retryView;
    private LinearLayout noOpenLayout;
    private TextView noOpenText;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    /**
     * Last first-page JSON, from the cache or a successful reply; onFail shows the network-error
     * screen only while this is empty.
     */
    private String cachedJson;
    /**
     * Sent with every request and appended to TAG for the cache key, so each order type has its
     * own cached page.
     */
    private int type;
    /**
     * Paging cursor taken from each reply's next_max; empty means the first page, sent with no
     * "max" parameter.
     */
    private String maxId = "";
    /**
     * False while a pull-to-refresh request is pending; set again by any first-page reply or
     * failure.
     */
    private boolean refreshEnabled = true;
    /**
     * Cleared when a load-more starts or the server reports no more pages; next-page replies and
     * failures set it again.
     */
    private boolean hasMore = true;
    private String uid = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates with the activity captured in onCreate, not with the inflater passed in.
        rootView = LayoutInflater.from(context).inflate(
                R.layout.fragment_install_order, container, false);
        viewCreated = true;
        loadData();
        return rootView;
    }

    public RobbedOrderFragment setType(int type) {
        this.type = type;
        return this;
    }

    @Override
    protected void loadData() {
        // Proceeds only while attached to an activity, and only when the view is not yet marked
        // created or the fragment is not visible.
        if ((!viewCreated || !isVisibleToUser) && getActivity() != null) {
            // Views and the adapter must exist first, because both the request's error path and
            // the cache parsing use them.
            initViews();
            loadFirstPage();
            loadCachedOrders();
        }
    }


    /**
     * 加载第一页数据
     */
    private void loadFirstPage() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        // An empty cursor leaves out "max"; retry and refresh clear maxId before calling here.
        // Each page asks for 10 items.
        if (!"".equals(maxId)) {
            params.put("max", maxId);
        }
        params.put("limit", "10");
        params.put("uid", MasterApplication.uid);
        params.put("type", String.valueOf(type));
        try {

            // This fragment is the callback, so the reply reaches onSuccess or onFail.
            httpSender.getUseHeadWithTokenOnUI(activity,
                    CMRequestType.GET_FIRST_ROBBED_ORDER_LIST, params,
                    "YOUR_SIGN_KEY", this);
        } catch (Exception e) {
            // If sending throws, the indicators stop and the empty screen is shown.
            finishLoading();
            showEmpty();
            BcbLogger.debug("", e);
        }
    }

    /**
     * 加载下一页数据
     */
    private void loadNextPage() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", MasterApplication.uid);
        params.put("type", String.valueOf(type));
        params.put("limit", "10");
        // "max" is always sent here, holding next_max from the last page.
        params.put("max", maxId);
        try {

            httpSender.getUseHeadWithTokenOnUI(activity,
                    CMRequestType.GET_NEXT_ROBBED_ORDER_LIST, params,
                    "YOUR_SIGN_KEY", this);
        } catch (Exception e) {
            finishLoading();
            showEmpty();
            BcbLogger.debug("", e);
        }
    }

    /**
     * 加载缓存订单
     */
    private void loadCachedOrders() {
        try {
            // Defaults to "" when nothing is stored; if reading throws, cachedJson keeps its
            // previous value.
            cachedJson = CacheUtils.getValue(getActivity(), TAG + type, "").toString();
        } catch (Exception e) {
            BcbLogger.debug("", e);
        }
        // Skips parsing once the cache has been emptied, for example by onUserLogout.
        if (!"".equals(cachedJson)) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                parseCachedOrders(cachedJson, activity);
            }
        }
    }

    /**
     * 解析缓存订单
     */
    private void parseCachedOrders(String json, Context context) {
        RobbedOrderEntity orderEntity = null;
        try {
            // Malformed JSON leaves orderEntity null, so nothing is added.
            orderEntity = new Gson().fromJson(json, RobbedOrderEntity.class);
        } catch (Exception e) {
            BcbLogger.debug("", e);
        }
        if (orderEntity != null) {
            // Code 0 adds the cached items and sets the cursor and footer as a live reply would;
            // 10002 is ignored silently, and any other code shows the server message.
            if (orderEntity.getCode() == 0) {
                adapter.addItems(orderEntity.getResult().getData());
                // For example next_max 57 becomes maxId "57", sent as max=57 by loadNextPage.
                maxId = String.valueOf(orderEntity.getResult().getNext_max());
                if (orderEntity.getResult().getHas_more() == 0) {
                    listView.hideLoadMore();
                    hasMore = false;
                } else {
                    listView.showLoadMore();
                    hasMore = true;
                }
            } else if (orderEntity.getCode() != 10002) {
                ToastUtils.showToast(this.context, orderEntity.getMessage());
            }
        }
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        // Looks up views in rootView, so this must run after onCreateView has inflated it.
        listView = (XListView) rootView.findViewById(R.id.listView);
        networkErrorLayout = (LinearLayout) rootView
                .findViewById(R.id.ll_network);
        retryView = (TextView) rootView.findViewById(R.id.tv_network_retry);
        noOpenLayout = (LinearLayout) rootView.findViewById(R.id.ll_noopen);
        noOpenText = (TextView) rootView.findViewById(R.id.tv_noopen);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.ll_empty);
        emptyText = (TextView) rootView.findViewById(R.id.tv_empty);
        swipeRefreshLayout = (CustomSwipeToRefresh) rootView
                .findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Registers for user events, so onUserUpdate and onUserLogout can empty this type's cache.
        UserNotifier.getInstance().addListener(this);
        emptyText.setText("没有需要处理的订单！");
        listView.setPullLoadEnable(true);
        listView.setOnLoadMoreListener(this);
        // For each row, the adapter's bindView hands off to bindItem.
        adapter = new GenericListAdapter<RobbedOrderData>(context,
                R.layout.activity_robbed_order_item, orderList) {

            @Override
            public void bindView(CommonViewHolder holder, RobbedOrderData data, int position) {
                bindItem(holder, data);
            }
        };
        listView.setAdapter(adapter);

    }

    /**
     * 绑定列表项
     */
    private void bindItem(CommonViewHolder holder, final RobbedOrderData data) {
        // Any exception while binding is logged and leaves the row partly filled.
        try {
            ImageView roundIconView = (ImageView) holder.findView(R.id.iv_user);
            TextView nameText = (TextView) holder.findView(R.id.tv_name);
            TextView timeText = (TextView) holder.findView(R.id.tv_time);
            TextView statusText = (TextView) holder.findView(R.id.tv_status);
            TextView typeText = (TextView) holder.findView(R.id.tv_type_data);
            TextView orderText = (TextView) holder.findView(R.id.tv_order_detail);
            imageLoader.displayImage(data.getAvatar_file(), roundIconView,
                    imageOptions);
            nameText.setText(data.getName());
            // created_at is parsed as a long timestamp; a non-numeric value throws
            // NumberFormatException into the catch.
            timeText.setText(TimeUtil.formatTimestamp(Long.valueOf(data.getCreated_at())));
            statusText.setText(data.getDesc_step());
            typeText.setText(data.getDesc_type() );
            orderText.setText(data.getReason());
            holder.setOnClickListener(R.id.rl_root, new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
                    // The detail screen receives the id as a string under "subscribe_id", plus the
                    // order's type and order_id.
                    intent.putExtra("subscribe_id", String.valueOf(data.getId()));
                    intent.putExtra("type", data.getType());
                    intent.putExtra("order_id", data.getOrder_id());
                    startActivity(intent);
                }
            });
        } catch (Exception e) {
            BcbLogger.debug("", e);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured here for onCreateView's inflate and for the adapter, both of which run after
        // onCreate.
        context = getActivity();
    }

    @Override
    public void onSuccess(String tag, Object object, Header[] headers) {
        // A null reply returns at once, leaving views and flags unchanged.
        if (object == null) {
            return;
        }
        // Any non-null reply stops the indicators and shows the list; the empty branches below
        // then switch to the empty screen.
        finishLoading();
        showList();
        if ("list_by_mechanic_first".equals(tag)) {
            refreshEnabled = true;
            RobbedOrderEntity orderEntity = (RobbedOrderEntity) object;
            int code = orderEntity.getCode();
            if (code == 0) {
                RobbedOrderResult result = orderEntity.getResult();
                uid = result.getUid();
                List<RobbedOrderData> datas = result.getData();
                listView.hideLoadMore();
                hasMore = true;
                // A first page replaces the list. The cache is rewritten only when the page has
                // items, so an empty page keeps the older cache. For example, 10 items with
                // has_more 1 are cached, maxId becomes next_max and the footer is shown.
                adapter.clearItems();
                if (datas.size() != 0) {
                    adapter.addItems(datas);
                    String json = new Gson().toJson(orderEntity);
                    CacheUtils.putValue(context, TAG + type, json);
                    cachedJson = json;
                    maxId = String.valueOf(result.getNext_max());
                    if (result.getHas_more() == 0) {
                        listView.hideLoadMore();
                        hasMore = false;
                    } else {
                        listView.showLoadMore();
                        hasMore = true;
                    }
                } else {
                    // With no items, onLoadMore sends nothing until a refresh brings a new page.
                    hasMore = false;
                    showEmpty();
                }
            } else if (code == 10002) {
                // Code 10002 shows the empty screen without a message.
                showEmpty();
            } else {
                showEmpty();
                ToastUtils.showToast(context, orderEntity.getMessage());
            }
        } else if ("list_by_mechanic_next".equals(tag)) {
            // Load-more is allowed again; the checks below clear it when the page is empty or
            // has_more is 0.
            hasMore = true;
            RobbedOrderEntity orderEntity = (RobbedOrderEntity) object;
            int code = orderEntity.getCode();
            if (code == 0) {
                uid = orderEntity.getResult().getUid();
                listView.hideLoadMore();
                hasMore = true;
                // An empty next page ends paging and leaves the adapter and cursor unchanged.
                if (orderEntity.getResult().getData().size() == 0) {
                    hasMore = false;
                } else {
                    // Next pages are appended but not cached; only the first page is stored.
                    adapter.addItems(orderEntity.getResult().getData());
                    maxId = String.valueOf(orderEntity.getResult().getNext_max());
                    if (orderEntity.getResult().getHas_more() == 0) {
                        listView.hideLoadMore();
                        hasMore = false;
                    } else {
                        listView.showLoadMore();
                        hasMore = true;
                    }
                }
            } else if (code != 10002) {
                ToastUtils.showToast(context, orderEntity.getMessage());
            }
        }
    }

    /**
     * 停止刷新
     */
    private void finishLoading() {
        // Stops both the header and footer indicators of the list and stamps the refresh time; the
        // swipe spinner stops one second later.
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
     * 显示网络错误界面
     */
    public void showNetworkError() {
        // Hides every other screen, including the swipe layout, and wires the retry text to
        // onClick.
        listView.setVisibility(View.GONE);
        networkErrorLayout.setVisibility(View.VISIBLE);
        retryView.setOnClickListener(this);
        emptyLayout.setVisibility(View.GONE);
        noOpenLayout.setVisibility(View.GONE);
        swipeRefreshLayout.setVisibility(View.GONE);
    }

    /**
     * 显示列表
     */
    public void showList() {
        listView.setVisibility(View.VISIBLE);
        networkErrorLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        noOpenLayout.setVisibility(View.GONE);
        swipeRefreshLayout.setVisibility(View.GONE);
    }

    /**
     * 显示没有数据
     */
    public void showEmpty() {
        listView.setVisibility(View.GONE);
        networkErrorLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        noOpenLayout.setVisibility(View.GONE);
        // The swipe layout stays visible on the empty screen, so the user can pull to refresh.
        swipeRefreshLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFail(String tag, int statusCode, String content, Header[] headers) {
        // Resets the guard flag of the request that failed. Cached items stay on screen; the error
        // screen appears only when nothing is cached.
        finishLoading();
        if ("list_by_mechanic_first".equals(tag)) {
            refreshEnabled = true;
        } else if ("list_by_mechanic_next".equals(tag)) {
            hasMore = true;
        }
        if (cachedJson.equals("")) {
            showNetworkError();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_network_retry: {
                // Retry starts again from the first page by clearing the cursor.
                maxId = "";
                loadFirstPage();
                break;
            }
        }
    }

    @Override
    public void onRefresh() {
        // After 500 ms the indicators are stopped before the guard is checked, so the pull spinner
        // ends even when a refresh is already pending.
        swipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                finishLoading();
                // Guards against a second refresh until a first-page reply or failure sets the flag
                // again.
                if (refreshEnabled) {
                    // Clearing the cursor makes the request leave out "max" and fetch the newest
                    // page.
                    maxId = "";
                    refreshEnabled = false;
                    loadFirstPage();
                }
            }
        }, 500);
    }

    @Override
    public void onLoadMore() {
        // Runs 500 ms later; hasMore is cleared before sending, so repeated scrolls send one
        // next-page request until its reply or failure.
        swipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (hasMore) {
                    hasMore = false;
                    loadNextPage();
                }
            }
        }, 500);
    }

    @Override
    public void onUserUpdate() {
        Context context = getActivity();
        if (context == null) {
            return;
        }
        // Empties this type's cached first page so that a later loadCachedOrders skips parsing;
        // the items on screen stay as they are.
        CacheUtils.putValue(context, TAG + type, "");
    }

    @Override
    public void onUserLogin(UserBean newUser) {

    }

    @Override
    public void onUserLogout() {
        Context context = getActivity();
        if (context == null) {
            return;
        }
        // Same as onUserUpdate: logging out empties this type's cache.
        CacheUtils.putValue(context, TAG + type, "");
    }

    @Override
    public void onRegion() {

    }
}
