/*
 * Shows a paged list of maintenance orders for the current uid and loads it lazily once the view
 * exists. loadData sets up the views, sends a first-page request and draws the last cached first
 * page. Responses come back through onSuccess or onFail and are told apart by request tag. maxId
 * holds the paging cursor taken from each page's next_max, while canRefresh and hasMore stop
 * pull-to-refresh and load-more from starting overlapping requests. A successful non-empty first
 * page is saved as JSON under TAG, and logout overwrites that entry with an empty string.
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
import com.eldara.master.ui.MaintenanceOrderDetailActivity;
import com.eldara.master.utils.ToastUtils;
import com.eldara.master.widget.CustomSwipeToRefresh;
import com.eldara.master.widget.refresh.XListView;
import com.google.gson.Gson;
import com.loopj.http.bcb.CMJsonCallback;
import com.loopj.http.bcb.CMRequestType;
import com.loopj.http.entity.MaintenanceOrderData;
import com.loopj.http.entity.MaintenanceOrderEntity;
import com.loopj.http.entity.MaintenanceOrderList;
import com.loopj.http.entity.MaintenanceOrderResult;

import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

public class MaintenanceOrderFragment extends LazyLoadFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, UserNotifier.UserListener, com.eldara.master.widget.refresh.XListView.OnLoadMoreListener, CMJsonCallback {
    /**
     * The class name is also the cache key for the saved first-page JSON.
     */
    private static final String TAG = MaintenanceOrderFragment.class.getName();
    private Context context;
    /**
     * Paging cursor sent as "max". An empty value means start from the top, and each page's
     * next_max replaces it, so a next_max of 1234 becomes "1234".
     */
    private String maxId = "";
    /**
     * Set in onCreateView before loadData runs, so the lazy-load guard can tell that the view
     * exists.
     */
    private boolean viewCreated;
    /**
     * Guards against overlapping first-page requests. onRefresh clears it, and a first-page
     * response, a first-page failure or a send error sets it again.
     */
    private boolean canRefresh = true;
    /**
     * Also serves as an in-flight guard for load-more. It is cleared before a next-page request
     * and set again by the response or a failure.
     */
    private boolean hasMore = true;

    private View rootView;
    private XListView listView;

    private CustomSwipeToRefresh swipeRefresh;

    private List<MaintenanceOrderData> orders;
    private GenericListAdapter<MaintenanceOrderData> adapter;

    private LinearLayout networkErrorLayout;
    private TextView retryText;
    private LinearLayout noOpenLayout;
    private TextView noOpenText;

    private LinearLayout emptyLayout;
    private TextView emptyText;
    /**
     * Last first-page JSON read from or written to the cache. onFail checks it to choose between
     * keeping the current rows and showing the network error page.
     */
    private String cachedJson;
    /**
     * Holds the uid of whichever row was bound most recently.
     */
    private String lastUid = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with the context captured in onCreate, so onCreate must have run first.
        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_maintenance_order, container, false);
        viewCreated = true;
        loadData();
        return rootView;
    }

    @Override
    protected void loadData() {
        // Returns early when the view exists and the fragment is visible, or when no activity is
        // attached. Otherwise it sets up the views and loads data.
        if (viewCreated && isVisibleToUser || getActivity() == null) {
            return;
        }
        // The views and adapter must exist first, because both the request callbacks and the cache
        // render write to listView and adapter.
        initViews();
        loadFirstPage();
        loadCache();
    }


    private void loadFirstPage() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            HashMap<String, String> params = new HashMap<String, String>();
            // A first page from the top leaves out max. Retry and refresh clear maxId to get this.
            if (!"".equals(maxId))
                params.put("max", maxId);
            params.put("uid", MasterApplication.uid);
            // Ten orders per page.
            params.put("limit", "10");
            try {
                httpSender.getWithTokenOnUI(activity, CMRequestType.GET_FIRST_MAINTENANCE_ORDER_LIST, params, "YOUR_API_SECRET", this);
            } catch (Exception e) {
                // Restores the refresh guard when sending throws, so the next pull can try again.
                canRefresh = true;
                BcbLogger.debug("", e);
            }

        }

    }

    /**
     * 下一页
     */
    private void loadNextPage() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("uid", MasterApplication.uid);
            params.put("limit", "10");
            // Unlike the first page, max is always sent here, carrying the cursor left by the
            // previous page.
            params.put("max", maxId);
            try {
                httpSender.getWithTokenOnUI(activity, CMRequestType.GET_NEXT_MAINTENANCE_ORDER_LIST, params, "YOUR_API_SECRET", this);
            } catch (Exception e) {
                // On a send error the spinners stop and the empty page is shown. hasMore stays
                // cleared until a first-page response sets it again.
                finishRefresh();
                showEmpty();
                BcbLogger.debug("", e);
            }
        }
    }

    /**
     * 缓存加载
     */
    private void loadCache() {
        try {
            // Any error while reading is only logged and leaves cachedJson unchanged.
            cachedJson = CacheUtils.getValue(getActivity(), TAG, "").toString();
        } catch (Exception e) {
            BcbLogger.debug("", e);
        }
        // Nothing is drawn when the cache holds the empty string written at logout.
        if (!"".equals(cachedJson)) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                renderCache(cachedJson, activity);
            }
        }
    }


    /**
     * Replays a cached first-page response. Its rows are appended and maxId and hasMore are
     * restored from it, so load-more continues from where the cached page ended. A nonzero code
     * shows the stored message as a toast instead.
     */
    private void renderCache(String jsonStr, Context context) {
        MaintenanceOrderEntity entity = null;
        try {
            Gson gson = new Gson();
            entity = gson.fromJson(jsonStr, MaintenanceOrderEntity.class);
        } catch (Exception e) {
            BcbLogger.debug("", e);
        }

        if (entity != null) {
            if (entity.getCode() == 0) {
                // Rows are appended rather than replaced. A live first-page response clears the
                // adapter before adding its own rows.
                adapter.addItems(entity.getResult().getList());
                maxId = String.valueOf(entity.getResult().getNext_max());
                if (entity.getResult().getHas_next() == 0) {
                    listView.hideFooter();
                    hasMore = false;
                } else {
                    listView.showFooter();
                    hasMore = true;
                }
            } else {
                ToastUtils.showToast(context, entity.getMessage());
            }
        }
    }

    /**
     * 初始化View
     */

    private void initViews() {
        listView = (XListView) rootView.findViewById(R.id.listView);
        networkErrorLayout = (LinearLayout) rootView.findViewById(R.id.ll_network);
        retryText = (TextView) rootView.findViewById(R.id.tv_retry);
        noOpenLayout = (LinearLayout) rootView.findViewById(R.id.ll_noopen);
        noOpenText = (TextView) rootView.findViewById(R.id.tv_noopen);

        emptyLayout = (LinearLayout) rootView.findViewById(R.id.ll_empty);
        emptyText = (TextView) rootView.findViewById(R.id.tv_empty);

        swipeRefresh = (CustomSwipeToRefresh) rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setOnRefreshListener(this);

        // Registers for user events so that onUserLogout can wipe the cache.
        UserNotifier.getInstance().addListener(this);

        emptyText.setText("没有需要处理的订单！");
        listView.setPullLoadEnable(true);
        listView.setOnLoadMoreListener(this);
        // bindView records the row's uid and passes the row layout on to bindOrder.
        adapter = new GenericListAdapter<MaintenanceOrderData>(context, R.layout.activity_maintenance_order_item, orders) {
            @Override
            public void bindView(CommonViewHolder holder, MaintenanceOrderData item, int position) {
                lastUid = item.getUid();
                bindOrder(holder, item);
            }
        };
        listView.setAdapter(adapter);

    }

    /**
     * 绑定数据
     *
     * @param holder
     * @param item
     */
    private void bindOrder(CommonViewHolder holder, final MaintenanceOrderData item) {
        // Any exception while binding, such as a null service or a non-numeric created_at, is
        // logged and leaves the rest of the row as it was.
        try {
            TextView orderCodeText = (TextView) holder.findView(R.id.tv_order_code_detail);
            TextView timeText = (TextView) holder.findView(R.id.tv_time);
            TextView detailText = (TextView) holder.findView(R.id.tv_order_detail);
            TextView memberNameText = (TextView) holder.findView(R.id.tv_membername);
            TextView statusText = (TextView) holder.findView(R.id.tv_status);
            View line = holder.findView(R.id.line2);

            final LinearLayout llImages = (LinearLayout) holder.findView(R.id.ll_images);

            llImages.setOrientation(LinearLayout.HORIZONTAL);

            List<MaintenanceOrderList> items = item.getOrders();
            // Rows without sub-orders hide the description, the icon strip and the divider.
            if ((items == null || items.size() == 0)) {
                detailText.setVisibility(View.GONE);
                llImages.setVisibility(View.GONE);
                line.setVisibility(View.GONE);
            } else {
                detailText.setVisibility(View.VISIBLE);
                llImages.setVisibility(View.VISIBLE);
                line.setVisibility(View.VISIBLE);
                // Each icon is a px80 square with a px12 gap on its right.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) llImages.getResources().getDimension(R.dimen.px80), (int) llImages.getResources().getDimension(R.dimen.px80));
                params.setMargins(0, 0, (int) llImages.getResources().getDimension(R.dimen.px12), 0);

                // Row views are reused, so the old icons are removed before this item's icons are
                // added.
                llImages.removeAllViews();
                StringBuffer detailBuffer = new StringBuffer();

                for (int j = 0; j < item.getOrders().size(); j++) {
                    // Service names are joined with "、" and get no trailing separator, so names A,
                    // B and C give "A、B、C".
                    if (j + 1 == item.getOrders().size()) {
                        detailBuffer.append("" + item.getOrders().get(j).getService().getName());
                    } else {
                        detailBuffer.append("" + item.getOrders().get(j).getService().getName() + "、");
                    }

                    ImageView imageView = new ImageView(getActivity());
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    imageView.setLayoutParams(params);
                    imageLoader.displayImage(item.getOrders().get(j).getService().getIcon(), imageView, imageOptions);
                    llImages.addView(imageView);
                }
                if (detailBuffer.length() != 0)
                    detailText.setText(detailBuffer.toString());
            }

            memberNameText.setText("" + item.getUser().getName());
            statusText.setText("" + item.getStatus_text());
            orderCodeText.setText("" + item.getOrder_sn());
            // created_at is parsed as a long timestamp before it is formatted.
            timeText.setText(TimeUtil.formatTimestamp(Long.valueOf(item.getCreated_at())));
            // Tapping the row opens the detail screen, passing the order's order_sn.
            holder.setOnClickListener(R.id.rl_root, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), MaintenanceOrderDetailActivity.class);
                    intent.putExtra("order_sn", item.getOrder_sn());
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
        // Captured here for inflation, the adapter and toasts.
        context = getActivity();
    }

    @Override
    public void onSuccess(String requestTag, Object result, Header[] headers) {
        // Null results are ignored. Otherwise the spinners stop and the list is shown, and then
        // the tag decides how to apply the page.
        if (result != null) {
            finishRefresh();
            showList();
            // First-page tag: the response replaces the list and becomes the cached copy.
            if ("v3_subscribe_mechanicorders_first".equals(requestTag)) {

                canRefresh = true;
                MaintenanceOrderEntity maintenanceOrderEntity = (MaintenanceOrderEntity) result;
                if (maintenanceOrderEntity.getCode() == 0) {
                    MaintenanceOrderResult maintenanceOrderResult = maintenanceOrderEntity.getResult();
                    List<MaintenanceOrderData> datas = maintenanceOrderResult.getList();

                    listView.hideFooter();
                    hasMore = true;
                    // Old rows are removed before the new page is added, so a refresh starts the
                    // list afresh.
                    adapter.clearItems();
                    if (datas.size() != 0) {
                        adapter.addItems(datas);
                        Gson gson = new Gson();
                        String jsonStr = gson.toJson(maintenanceOrderEntity);
                        // Only non-empty first pages are cached, so an empty page leaves the older
                        // cached JSON in place.
                        CacheUtils.putValue(context, TAG, jsonStr);
                        cachedJson = jsonStr;
                        maxId = String.valueOf(maintenanceOrderResult.getNext_max());
                        if (maintenanceOrderResult.getHas_next() == 0) {
                            listView.hideFooter();
                            hasMore = false;
                        } else {
                            listView.showFooter();
                            hasMore = true;
                        }
                    } else {
                        // An empty first page shows the empty layout and blocks load-more.
                        hasMore = false;
                        showEmpty();
                    }
                } else {
                    ToastUtils.showToast(context, maintenanceOrderEntity.getMessage());
                }
            } else if ("v3_subscribe_mechanicorders_next".equals(requestTag)) {
                hasMore = true;
                MaintenanceOrderEntity orderEntity = (MaintenanceOrderEntity) result;
                if (orderEntity.getCode() == 0) {
                    listView.hideFooter();
                    hasMore = true;
                    // An empty next page ends paging and leaves maxId unchanged.
                    if (orderEntity.getResult().getList().size() == 0) {
                        hasMore = false;
                    } else {
                        adapter.addItems(orderEntity.getResult().getList());
                        maxId = String.valueOf(orderEntity.getResult().getNext_max());
                        if (orderEntity.getResult().getHas_next() == 0) {
                            listView.hideFooter();
                            hasMore = false;
                        } else {
                            listView.showFooter();
                            hasMore = true;
                        }
                    }
                } else {
                    ToastUtils.showToast(context, orderEntity.getMessage());
                }
            }
        }
    }

    /**
     * Stops both XListView indicators, stamps the refresh time and lets the swipe spinner stop one
     * second later.
     */
    private void finishRefresh() {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime(TimeUtil.currentTimeString());
        hideRefreshDelayed();
    }

    private void hideRefreshDelayed() {
        swipeRefresh.postDelayed(new Runnable() {
            public void run() {
                swipeRefresh.setRefreshing(false);
            }
        }, 1000L);
    }

    /**
     * 显示网络错误页面
     */
    public void showNetworkError() {
        listView.setVisibility(View.GONE);
        networkErrorLayout.setVisibility(View.VISIBLE);
        retryText.setOnClickListener(this);

        emptyLayout.setVisibility(View.GONE);
        noOpenLayout.setVisibility(View.GONE);

        swipeRefresh.setVisibility(View.GONE);
    }

    /**
     * 显示订单列表
     */
    public void showList() {
        // The swipe layout is hidden while the list shows, and showEmpty makes it visible again.
        listView.setVisibility(View.VISIBLE);
        networkErrorLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        noOpenLayout.setVisibility(View.GONE);
        swipeRefresh.setVisibility(View.GONE);
    }

    /**
     * 显示空页面
     */
    public void showEmpty() {
        listView.setVisibility(View.GONE);
        networkErrorLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        noOpenLayout.setVisibility(View.GONE);
        swipeRefresh.setVisibility(View.VISIBLE);
    }


    @Override
    public void onFail(String requestTag, int errCode, String errMsg, Header[] headers) {
        // Each failure restores the guard of the request that failed, so that kind of request can
        // be sent again.
        finishRefresh();
        if ("v3_subscribe_mechanicorders_first".equals(requestTag)) {
            canRefresh = true;
        } else if ("v3_subscribe_mechanicorders_next".equals(requestTag)) {
            hasMore = true;
        }
        // The error page replaces the list only when cachedJson is empty. Otherwise the existing
        // rows stay on screen.
        if (cachedJson.equals("")) {
            showNetworkError();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Retry restarts from the top by clearing the cursor.
            case R.id.tv_retry:
                maxId = "";
                loadFirstPage();
                break;
            default:
                break;
        }

    }

    @Override
    public void onRefresh() {
        // After 500 ms the spinners are stopped. If no first-page request is pending, a new one
        // then starts from the top.
        swipeRefresh.postDelayed(new Runnable() {
            public void run() {
                finishRefresh();
                if (canRefresh) {
                    maxId = "";
                    canRefresh = false;
                    loadFirstPage();
                }
            }
        }, 500L);
    }


    @Override
    public void onLoadMore() {
        swipeRefresh.postDelayed(new Runnable() {
            public void run() {
                // Checking and clearing hasMore together lets only one next-page request run at a
                // time. A response or onFail sets it back.
                if (hasMore) {
                    hasMore = false;
                    loadNextPage();
                }
            }
        }, 500L);
    }

    @Override
    public void onUserUpdate() {

    }

    @Override
    public void onUserLogout() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Overwrites the cached JSON with an empty string, so loadCache draws nothing on the
            // next load.
            CacheUtils.putValue(activity, TAG, "");
        }
    }

    @Override
    public void onUserLogin(UserBean user) {

    }

    @Override
    public void onRegion() {

    }
}
