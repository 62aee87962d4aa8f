/*
 * Shows the signed-in mechanic's maintenance orders in a paged list, first from cached JSON and
 * then from the server. onCreate applies the stored response through loadCache and applyOrderJson,
 * then loadFirstPage asks for the newest 10 orders. Pull-to-refresh and the retry button repeat
 * that request with the cursor cleared, and scrolling to the end calls loadNextPage with the
 * cursor nextMax. Both requests report to onSuccess or onFail, which tell them apart by tag, fill
 * the shared adapter, move nextMax forward and reset the canRefresh and hasMore flags that
 * onRefresh and onLoadMore check before sending. A successful non-empty first page is written back
 * as the cache.
 */
package com.eldara.master.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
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

public class MineOrderNewActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, UserNotifier.UserListener, XListView.OnLoadMoreListener, CMJsonCallback {
	/**
	 * Used as the cache key for this screen's last first-page response, so it must stay stable for
	 * stored orders to be found again.
	 */
	private static final String logTag = MineOrderNewActivity.class.getName();
	private Context context;
	private XListView listView;
	private CustomSwipeToRefresh swipeRefresh;
	private List<MaintenanceOrderData> dataList;
	private GenericListAdapter<MaintenanceOrderData> adapter;
	private LinearLayout networkLayout;
	private TextView retryView;
	private LinearLayout noOpenLayout;
	private TextView noOpenText;
	private LinearLayout emptyLayout;
	private TextView emptyText;
	/**
	 * Paging cursor: the next_max of the last page applied, sent as "max" by loadNextPage; ""
	 * means no cursor.
	 */
	private String nextMax = "";
	/**
	 * Cleared by onRefresh's delayed task before a first-page request and set again by onSuccess
	 * or onFail for that tag; while it is false, further pulls send nothing.
	 */
	private boolean canRefresh = true;
	/**
	 * True while another page may be requested; has_next == 0 or an empty next page sets it false.
	 */
	private boolean hasMore = true;
	/**
	 * Last first-page JSON read from or written to the cache. onFail shows the network-error panel
	 * only while this is "", so cached orders stay on screen when the server cannot be reached.
	 */
	private String cachedJson;
	private ImageView backButton;
	private TextView titleText;
	private String currentUid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.fragment_maintenance_order);
		initViews();
		loadCache();
		// The cache is applied first, so stored orders appear at once and nextMax holds their
		// cursor. That cursor is restored after the first-page call, so loading more from the
		// cached list continues after it.
		String cachedMax = nextMax;
		nextMax = "";
		loadFirstPage();
		nextMax = cachedMax;
	}

	private void initViews() {
		setTitlePadding(findViewById(R.id.title_layout));
		listView = (XListView) findViewById(R.id.listView);
		backButton = (ImageView) findViewById(R.id.iv_title_back);
		networkLayout = (LinearLayout) findViewById(R.id.ll_network);
		retryView = (TextView) findViewById(R.id.tv_retry);
		titleText = (TextView) findViewById(R.id.tv_title);
		noOpenLayout = (LinearLayout) findViewById(R.id.ll_noopen);
		noOpenText = (TextView) findViewById(R.id.tv_noopen);
		emptyLayout = (LinearLayout) findViewById(R.id.ll_empty_view);
		emptyText = (TextView) findViewById(R.id.tv_empty_view);
		swipeRefresh = (CustomSwipeToRefresh) findViewById(R.id.swipeRefreshLayout);
		swipeRefresh.setOnRefreshListener(this);

		backButton.setOnClickListener(this);
		// Registers for user events; onUserLogout below clears this screen's cache.
		UserNotifier.getInstance().addListener(this);
		titleText.setText("我的订单");
		emptyText.setText("没有需要处理的订单！");


		// Enables the footer that calls onLoadMore when the list is scrolled to its end.
		listView.setPullLoadEnable(true);
		listView.setOnLoadMoreListener(this);


		// Rows are added and cleared through the adapter (addItems, clearItems); bindView hands
		// each row to bindOrderItem.
		adapter = new GenericListAdapter<MaintenanceOrderData>(this, R.layout.activity_maintenance_order_item, dataList) {
			@Override
			public void bindView(CommonViewHolder viewHolder, MaintenanceOrderData obj, int position) {
				currentUid = obj.getUid();
				bindOrderItem(viewHolder, obj);
			}
		};
		listView.setAdapter(adapter);
	}

	private void loadFirstPage() {

		HashMap<String, String> parame = new HashMap<String, String>();
		// On refresh and retry nextMax is reset to "" first, so no "max" is sent. On the onCreate
		// path the cursor set by loadCache is cleared for this call, so it is not sent either.
		if (!"".equals(nextMax)) {
			parame.put("max", nextMax);
		}
		// Asks for pages of 10 orders for the current uid; the response's has_next and next_max
		// drive the following page.
		parame.put("uid", MasterApplication.uid);
		parame.put("limit", "10");
		try {
			this.sender.getWithTokenOnUI(this, CMRequestType.GET_FIRST_MAINTENANCE_ORDER_LIST, parame, "API_SECRET_PLACEHOLDER", this);
		} catch (Exception e) {
			BcbLogger.debug("", e);
		}
	}

	/**
	 * Sends the stored cursor as "max" so the server returns the page after the orders already
	 * shown; unlike the first page, "max" is put in every time.
	 */
	private void loadNextPage() {

		HashMap<String, String> parame = new HashMap<String, String>();
		parame.put("uid", MasterApplication.uid);
		parame.put("limit", "10");
		parame.put("max", nextMax);
		try {
			this.sender.getWithTokenOnUI(this, CMRequestType.GET_NEXT_MAINTENANCE_ORDER_LIST, parame, "API_SECRET_PLACEHOLDER", this);
		} catch (Exception e) {
			// A failure to send ends the loading indicators and shows the empty panel.
			stopLoading();
			showEmpty();
			BcbLogger.debug("", e);
		}
	}

	/**
	 * Reads the stored JSON with "" as default; when present, it is parsed and applied like a
	 * first-page response before any network call.
	 */
	private void loadCache() {
		try {
			cachedJson = CacheUtils.getValue(this, logTag, "").toString();
		} catch (Exception e) {
			BcbLogger.debug("", e);
		}
		if (!"".equals(cachedJson)) {
			applyOrderJson(cachedJson);
		}
	}

	/**
	 * Parses a stored MaintenanceOrderEntity and appends its orders; a parse failure leaves
	 * orderEntity null and nothing changes. Code 0 counts as success, and any other code shows the
	 * server message as a toast. The adapter is not cleared first; this is called only from
	 * loadCache, while the list is still empty.
	 */
	private void applyOrderJson(String json) {
		MaintenanceOrderEntity orderEntity = null;
		try {
			Gson gson = new Gson();
			orderEntity = gson.fromJson(json, MaintenanceOrderEntity.class);
		} catch (Exception e) {
			BcbLogger.debug("", e);
		}
		if (orderEntity != null) {
			if (orderEntity.getCode() == 0) {
				adapter.addItems(orderEntity.getResult().getList());
				nextMax = String.valueOf(orderEntity.getResult().getNext_max());
				// has_next == 0 marks the last page: the footer shows no more data and onLoadMore
				// stops requesting.
				if (orderEntity.getResult().getHas_next() == 0) {
					listView.setNoMoreData();
					this.hasMore = false;
				} else {
					listView.setHasMoreData();
					this.hasMore = true;
				}
			} else {
				ToastUtils.showToast(this, orderEntity.getMessage());
			}
		}
	}

	/**
	 * Fills one order row. The holder is reused across orders, so every view that may have been
	 * hidden or filled for another order is set again here.
	 */
	private void bindOrderItem(CommonViewHolder holder, final MaintenanceOrderData order) {
		try {
			TextView orderCodeView = holder.findView(R.id.tv_order_code_detail);
			TextView timeView = holder.findView(R.id.tv_time);
			TextView detailView = holder.findView(R.id.tv_order_detail);
			TextView nameView = holder.findView(R.id.tv_name);
			TextView statusView = holder.findView(R.id.tv_status);
			View lineView = holder.findView(R.id.line2);
			LinearLayout linearLayout = holder.findView(R.id.ll_images);
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			List<MaintenanceOrderList> serviceIcons = order.getOrders();
			// Orders without service entries hide the service text, the icon strip and its divider
			// line.
			if (serviceIcons == null || serviceIcons.size() == 0) {
				detailView.setVisibility(View.GONE);
				linearLayout.setVisibility(View.GONE);
				lineView.setVisibility(View.GONE);
			} else {
				detailView.setVisibility(View.VISIBLE);
				linearLayout.setVisibility(View.VISIBLE);
				lineView.setVisibility(View.VISIBLE);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) linearLayout.getResources().getDimension(R.dimen.px80), (int) linearLayout.getResources().getDimension(R.dimen.px80));
				lp.setMargins(0, 0, (int) linearLayout.getResources().getDimension(R.dimen.px12), 0);
				// Drops icons left from the order this row showed before, otherwise they would
				// pile up.
				linearLayout.removeAllViews();
				StringBuffer str_detail = new StringBuffer();
				// Service names are joined with "、": two services named A and B give "A、B", with
				// no separator after the last.
				for (int i = 0; i < order.getOrders().size(); i++) {
					if (i + 1 == order.getOrders().size()) {
						str_detail.append(order.getOrders().get(i).getService().getName() + "");
					} else {
						str_detail.append(order.getOrders().get(i).getService().getName() + "、");
					}
					// One square icon per service, px80 on each side with px12 of space to its
					// right, loaded from the service's icon URL.
					ImageView imageView = new ImageView(this);
					imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
					imageView.setLayoutParams(lp);
					imageLoader.displayImage(order.getOrders().get(i).getService().getIcon(), imageView, options);
					linearLayout.addView(imageView);
				}
				if (str_detail.length() != 0) {
					detailView.setText(str_detail + "");
				}
			}
			nameView.setText(order.getUser().getName() + "");
			statusView.setText(order.getStatus_text() + "");
			orderCodeView.setText(order.getOrder_sn() + "");
			timeView.setText(TimeUtil.formatTimestamp(Long.valueOf(order.getCreated_at())));
			// Tapping the row opens the order's detail screen, identified by its order_sn.
			holder.setOnClickListener(R.id.rl_root, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MineOrderNewActivity.this, MaintenanceOrderDetailActivity.class);
					intent.putExtra("order_sn", order.getOrder_sn());
					startActivity(intent);
				}
			});
		} catch (Exception e) {
			BcbLogger.debug("", e);
		}
	}

	/**
	 * Ends both list indicators and stamps the refresh time; finishRefreshDelayed clears the swipe
	 * spinner a second later.
	 */
	private void stopLoading() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(TimeUtil.currentTimeString());
		finishRefreshDelayed();
	}

	private void finishRefreshDelayed() {
		swipeRefresh.postDelayed(new Runnable() {
			@Override
			public void run() {
				swipeRefresh.setRefreshing(false);
			}
		}, 1000);
	}

	/**
	 * Each of the three display states sets every panel's visibility, so none depends on what was
	 * shown before. Only the network-error state wires the retry button, which reloads the first
	 * page.
	 */
	public void showNetworkError() {
		listView.setVisibility(View.GONE);
		networkLayout.setVisibility(View.VISIBLE);
		retryView.setOnClickListener(this);
		emptyLayout.setVisibility(View.GONE);
		noOpenLayout.setVisibility(View.GONE);
		swipeRefresh.setVisibility(View.GONE);
	}

	public void showList() {
		listView.setVisibility(View.VISIBLE);
		networkLayout.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.GONE);
		noOpenLayout.setVisibility(View.GONE);
		swipeRefresh.setVisibility(View.GONE);
	}

	public void showEmpty() {
		listView.setVisibility(View.GONE);
		networkLayout.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.VISIBLE);
		noOpenLayout.setVisibility(View.GONE);
		swipeRefresh.setVisibility(View.VISIBLE);
	}

	@Override
	public void onSuccess(String tag, Object jsonObject, Header[] headers) {
		Gson gson;
		String json;
		if (jsonObject != null) {

			stopLoading();
			showList();

			if ("v3_subscribe_mechanicorders_first".equals(tag)) {
				canRefresh = true;
				MaintenanceOrderEntity orderEntity = (MaintenanceOrderEntity) jsonObject;
				if (orderEntity.getCode() == 0) {
					MaintenanceOrderResult resultBean = orderEntity.getResult();
					List<MaintenanceOrderData> list = resultBean.getList();
					listView.setNoMoreData();
					hasMore = true;

					// A first page replaces whatever is shown, including orders taken from the
					// cache.
					adapter.clearItems();
					// Only a non-empty first page is cached and advances the cursor; an empty one
					// shows the empty panel instead.
					if (list.size() != 0) {
						adapter.addItems(list);
						gson = new Gson();
						json = gson.toJson(orderEntity);
						CacheUtils.putValue(context, logTag, json);
						cachedJson = json;
						// For example, next_max 1523 becomes the string "1523", which the next
						// loadNextPage sends as "max".
						nextMax = String.valueOf(resultBean.getNext_max());
						if (resultBean.getHas_next() == 0) {
							listView.setNoMoreData();
							this.hasMore = false;
						} else {
							listView.setHasMoreData();
							this.hasMore = true;
						}
					} else {
						this.hasMore = false;
						showEmpty();
					}
				} else {
					ToastUtils.showToast(context, orderEntity.getMessage());
				}
			} else if ("v3_subscribe_mechanicorders_next".equals(tag)) {
				this.hasMore = true;
				MaintenanceOrderEntity orderEntity = (MaintenanceOrderEntity) jsonObject;
				if (orderEntity.getCode() == 0) {
					listView.setNoMoreData();
					this.hasMore = true;
					// An empty next page ends paging; otherwise its orders are appended after the
					// current ones and the cursor moves to its next_max.
					if (orderEntity.getResult().getList().size() == 0) {
						this.hasMore = false;
					} else {
						adapter.addItems(orderEntity.getResult().getList());
						nextMax = String.valueOf(orderEntity.getResult().getNext_max());
						if (orderEntity.getResult().getHas_next() == 0) {
							listView.setNoMoreData();
							this.hasMore = false;
						} else {
							listView.setHasMoreData();
							this.hasMore = true;
						}
					}
				} else {
					ToastUtils.showToast(context, orderEntity.getMessage());
				}
			}
		}
	}

	@Override
	public void onFail(String i, int statusCode, String content, Header[] e) {
		stopLoading();
		if ("v3_subscribe_mechanicorders_first".equals(i)) {
			canRefresh = true;
		} else if ("v3_subscribe_mechanicorders_next".equals(i)) {
			hasMore = true;
		}
		if (cachedJson.equals("")) {
			showNetworkError();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_title_back:
				finish();
				break;
			case R.id.tv_retry:
				// Retry starts over from the newest orders by clearing the cursor first.
				nextMax = "";
				loadFirstPage();
				break;
		}
	}

	@Override
	public void onRefresh() {
		// The request starts 500 ms after the pull. canRefresh is set again when the first-page
		// request succeeds or fails, so pulls in between send nothing.
		swipeRefresh.postDelayed(new Runnable() {
			@Override
			public void run() {
				stopLoading();
				// only one first-page request at a time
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
		swipeRefresh.postDelayed(new Runnable() {
			@Override
			public void run() {
				// hasMore also guards against overlapping requests: it is cleared before the
				// request and set again when the next-page request succeeds or fails.
				if (hasMore) {
					hasMore = false;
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
		// Empties the stored orders so loadCache finds "" on the next start and shows nothing from
		// this account.
		CacheUtils.putValue(this, logTag, "");
	}

	@Override
	public void onUserLogin(UserBean userBean) {
	}

	@Override
	public void onRegion() {
	}
}
