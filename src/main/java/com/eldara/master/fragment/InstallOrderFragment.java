/*
 * Shows the install orders waiting to be grabbed: the last list cached as JSON is shown first, and
 * the server's list then replaces it. loadData builds the views and replays the cache. Every later
 * reload goes through requestOrderList, and its reply arrives in onSuccess or onFail, keyed by a
 * request-type string. A broadcast, notifier callbacks, the retry button and rush results all
 * trigger reloads, most of them after a 500 ms delay on handler. The autoRefresh flag is shared by
 * these paths: it is cleared before a request and set back to true when a list reply or failure
 * arrives.
 */
package com.eldara.master.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldara.log.BcbLogger;
import com.eldara.master.MasterApplication;
import com.eldara.master.R;
import com.eldara.master.adapter.InstallOrderAdapter;
import com.eldara.master.common.CacheUtils;
import com.eldara.master.common.DialogUtils;
import com.eldara.master.listener.OnCancelListener;
import com.eldara.master.listener.OnSelectListener;
import com.eldara.master.manager.ResourceNotifier;
import com.eldara.master.manager.UserNotifier;
import com.eldara.master.model.UserBean;
import com.eldara.master.ui.InstallDetailActivity;
import com.eldara.master.common.TimeUtil;
import com.eldara.master.utils.ToastUtils;
import com.eldara.master.widget.CustomSwipeToRefresh;
import com.eldara.master.widget.refresh.XListView;
import com.blueware.agent.android.instrumentation.GsonInstrumentation;
import com.google.gson.Gson;
import com.loopj.http.bcb.CMJsonCallback;
import com.loopj.http.bcb.CMRequestType;
import com.loopj.http.entity.BaseEntity;
import com.loopj.http.entity.InstallServerData;
import com.loopj.http.entity.OrderResult;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

/**
 * 安装等待抢单列表
 */
@SuppressLint("ValidFragment")
public class InstallOrderFragment extends LazyLoadFragment implements SwipeRefreshLayout.OnRefreshListener,
		View.OnClickListener, OnCancelListener, ResourceNotifier.StateListener, UserNotifier.UserListener,
		XListView.OnLoadMoreListener, CMJsonCallback {

	/**
	 * Serves as the cache key for the last good list JSON; the same simple name is the broadcast
	 * action the receiver listens for.
	 */
	public static final String TAG = InstallOrderFragment.class.getSimpleName();
	
	/**
	 * Set only through the one-argument constructor; after a successful rush the pager is moved to
	 * page index 1, a step skipped when this is null.
	 */
	private ViewPager viewPager;
	
	/**
	 * 根布局
	 */
	private View rootView;
	/**
	 * 控制自动刷新
	 */
	private Handler handler;
	/**
	 * 安装等待抢单列表
	 */
	private XListView listView;
	/**
	 * The list and these panels are switched by showNetworkError, showList, showEmpty and
	 * showNoOpen, each of which sets every one of them, so the last of those calls decides what is
	 * shown.
	 */
	private TextView emptyText;
	private LinearLayout networkErrorLayout;
	private LinearLayout emptyLayout;
	private LinearLayout noOpenLayout;
	/**
	 * Hidden again whenever a rush reply or rush failure arrives.
	 */
	private RelativeLayout progressLayout;
	private TextView retryButton;
	private CustomSwipeToRefresh swipeRefreshLayout;
	
	/**
	 * 适配器
	 */
	private InstallOrderAdapter adapter;

	/**
	 * Last parsed list, from cache or server; the item click handler reads orders from it by
	 * adapter position, so it must match what the adapter shows.
	 */
	private InstallServerData serverData;
	/**
	 * 当前在前台显示
	 */
	public static boolean sForeground = false;
	/**
	 * 选中的抢单请求的位置
	 */
	private int selectedPosition;
	
	/**
	 * 已加载
	 */
	private boolean viewCreated = false;
	
	/**
	 * 是否可以自动刷新
	 */
	private boolean autoRefresh = true;
	/**
	 * 是否在抢单
	 */
	private boolean rushing = false;
	
	/**
	 * 缓存的json字符串
	 */
	private String cachedJson;
	
	/**
	 * Leaves viewPager null, so a successful rush reloads without switching pages.
	 */
	public InstallOrderFragment() {
	}
	
	public InstallOrderFragment(ViewPager viewPager) {
		this.viewPager = viewPager;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// viewCreated and sForeground are set after inflation and before loadData, which reads
		// viewCreated.
		rootView = inflater.inflate(R.layout.fragment_wait_robbed_order,
				container, false);
		viewCreated = true;
		sForeground = true;
		loadData();
		return rootView;
	}
	
	@Override
	protected void loadData() {
		// Runs only with an attached activity and when the view is not yet marked created or the
		// fragment is not visible to the user (isVisibleToUser comes from LazyLoadFragment);
		// initViews needs rootView already inflated.
		if ((!viewCreated||!isVisibleToUser) && getActivity()!=null) {
			initViews();
			loadCache();
		}
	}
	
	/**
	 * 查询订单列表 
	 */
	private void requestOrderList(){
		// Without an attached activity nothing is sent and autoRefresh stays as the caller left
		// it.
		FragmentActivity context = getActivity();
		if(context != null) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("uid", MasterApplication.uid);
			try {
				// Sends the user's uid; the reply comes back through this fragment's onSuccess or
				// onFail.
				httpSender.getUseHeadWithTokenOnUI(context,
						CMRequestType.INSTALL_ORDER_LIST, params, "MNQW23XCVOPa", this);
			} catch (Exception e) {
				// If sending throws, no callback will follow, so autoRefresh is restored here;
				// otherwise pull-to-refresh would never request again.
				autoRefresh = true;
				finishLoading();
				showEmpty();
				BcbLogger.debug("", e);
			}
		}
	}
	
	/**
	 * 加载缓存的json
	 */
	private void loadCache() {
		try {
			// An empty string is the default when nothing is stored; if the lookup throws,
			// cachedJson keeps its old value, and TextUtils.isEmpty treats null as empty.
			cachedJson = CacheUtils.getValue(getActivity(), TAG, "").toString();
		} catch (Exception e) {
			BcbLogger.debug("", e);
		}
		if(!TextUtils.isEmpty(cachedJson)) {
			FragmentActivity context = getActivity();
			if(context != null) {
				handleServerData(cachedJson, context);
			}
		}
	}
	
	/**
	 * 处理服务器数据
	 */
	private void handleServerData(String cachedJson, Context context) {
		try {
			Gson gson = new Gson();
			// On a parse error the assignment is skipped and serverData keeps whatever it held
			// before.
			serverData = (InstallServerData) GsonInstrumentation.fromJson(gson, cachedJson, InstallServerData.class);
		} catch (Exception e) {
			BcbLogger.debug("", e);
		}
		if(serverData != null) {
			// Only code 0 touches the adapter; clearing first makes the new result replace the
			// list rather than append to it.
			if(serverData.getCode() == 0) {
				adapter.clearOrders();
				if(serverData.getResult().size() == 0) {
					showEmpty();
				}
				adapter.addOrders(serverData.getResult());
				listView.updateFooter();
			} else {
				ToastUtils.showToast(context, serverData.getMessage());
			}
		}
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		// Created on the main thread, so every delayed reload posted to it runs on the UI thread.
		handler = new Handler();
		listView = (XListView) rootView.findViewById(R.id.listView);
		listView.setPullLoadEnable(true);
		listView.setOnLoadMoreListener(this);
		listView.updateFooter();
		
		emptyText = (TextView) rootView.findViewById(R.id.tv_empty);
		networkErrorLayout = (LinearLayout) rootView.findViewById(R.id.ll_network);
		retryButton = (TextView) rootView.findViewById(R.id.button_retry);
		emptyLayout = (LinearLayout) rootView.findViewById(R.id.ll_empty);
		noOpenLayout = (LinearLayout) rootView.findViewById(R.id.ll_noopen);
		progressLayout = (RelativeLayout) rootView.findViewById(R.id.rl_progress);
		swipeRefreshLayout = (CustomSwipeToRefresh) rootView.findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout.setOnRefreshListener(this);
		
		UserNotifier.getInstance().addListener(this);
		((TextView) rootView.findViewById(R.id.tv_noopen)).setText("您没有开通安装或诊断服务权限，无法接单，\n想要接单，就快去申请开通安装或诊断服务权限吧！");
		emptyText.setText("您附近的订单都被抢光了，\n目前还没有订单，请您持续关注！");
		
		adapter = new InstallOrderAdapter(getActivity(), imageLoader,imageOptions);
		// The adapter also receives the list's scroll events.
		listView.setOnScrollListener(adapter);
		listView.initFooter();
		listView.setAdapter(adapter);
		// A tap puts the OrderResult at that position into a Bundle under "result", adds the
		// Bundle as extra "result" and opens InstallDetailActivity with request code 0.
		adapter.setItemClickListener(new OnSelectListener() {

			@Override
			public void onSelect(int position) {
				if(serverData != null) {
					// 友盟统计,订单点击事件
		    		MobclickAgent.onEvent(getActivity(), "OrderClick");
					selectedPosition = position;
					Intent intent = new Intent(getActivity(), InstallDetailActivity.class);
					OrderResult orderResult = serverData.getResult().get(position);
					Bundle bundle = new Bundle();
					bundle.putSerializable("result", orderResult);
					intent.putExtra("result", bundle);
					startActivityForResult(intent, 0);
				}
			}
		});
		
		// Registers with ResourceNotifier so its callbacks reach this fragment.
		ResourceNotifier.getInstance().addFlushable(this);
		ResourceNotifier.getInstance().setListener(this);
		UserNotifier.getInstance().addListener(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(InstallOrderFragment.class.getSimpleName());
		// Registered with the activity here and unregistered in onDestroy.
		getActivity().registerReceiver(receiver, filter);
	}
	
	/**
	 * 广播接收器
	 * 
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, final Intent intent) {
			// Only broadcasts whose action equals this class's simple name cause a reload.
			if(intent.getAction().equals(InstallOrderFragment.class.getSimpleName())) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// autoRefresh is cleared before each request and set back to true by the
						// list response or its failure, so a pull in onRefresh stops the indicator
						// without a new request until then.
						autoRefresh = false;
				    	requestOrderList();
				    	finishLoading();
					}
				}, 500);
			}
		}
	};
	
	/**
	 * 停止刷新
	 */
	private void stopRefreshing() {
		// Keeps the swipe indicator visible for one more second, even when the reply was fast.
		swipeRefreshLayout.postDelayed(new Runnable() {

			@Override
			public void run() {
				swipeRefreshLayout.setRefreshing(false);
			}
		}, 1000);
	}
	
	/**
	 * Stops both the header and footer animations, stamps the refresh time, and schedules the
	 * swipe indicator to stop.
	 */
	private void finishLoading() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(TimeUtil.currentTimeString());
		stopRefreshing();
	}
	
	public void showNetworkError() {
		listView.setVisibility(View.GONE);
		networkErrorLayout.setVisibility(View.VISIBLE);
		// The retry click listener is attached only when the network-error panel is shown.
		retryButton.setOnClickListener(this);
		emptyLayout.setVisibility(View.GONE);
		noOpenLayout.setVisibility(View.GONE);
		swipeRefreshLayout.setVisibility(View.GONE);
	}
	
	public void showList() {
		listView.setVisibility(View.VISIBLE);
		networkErrorLayout.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.GONE);
		noOpenLayout.setVisibility(View.GONE);
		swipeRefreshLayout.setVisibility(View.GONE);
	}
	
	public void showEmpty() {
		listView.setVisibility(View.GONE);
		networkErrorLayout.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.VISIBLE);
		noOpenLayout.setVisibility(View.GONE);
		swipeRefreshLayout.setVisibility(View.VISIBLE);
	}
	
	public void showNoOpen() {
		swipeRefreshLayout.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		networkErrorLayout.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.GONE);
		noOpenLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onRefresh() {
		// The indicator is always stopped, but a request is sent only if autoRefresh is true. For
		// example, a second pull while the first request is pending finds false and only stops the
		// indicators.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				finishLoading();
				// 如果能自动刷新，就请求数据
				if (autoRefresh) {
					autoRefresh = false;
					requestOrderList();
				}
			}
		}, 500);
	}

	@Override
	public void onUserUpdate() {
	}
	
	public void onUserChanged() {
	}

	@Override
	public void onUserLogout() {
		// 删除缓存
		FragmentActivity context = getActivity();
		if(context != null) {
			// Clearing the stored JSON means the next loadCache finds an empty value and shows
			// nothing from the previous user.
			CacheUtils.putValue(context, TAG, "");
		}
	}
	
	@Override
	public void onUserLogin(UserBean param) {
	}
	
	@Override
	public void onRegion() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Retry skips the autoRefresh check and always sends a request.
		case R.id.button_retry:
			autoRefresh = false;
			requestOrderList();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCancel() {
		// 自动刷新
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				autoRefresh = false;
		    	requestOrderList();
			}
		}, 500);
	}

	@Override
	public void onEvent() {
		// 自动刷新
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				autoRefresh = false;
		    	requestOrderList();
			}
		}, 500);
	}

	@Override
	public void onSuccess(String type, Object data, Header[] headers) {
		try {
			FragmentActivity context = getActivity();
			if(context != null) {
				// Runs for every reply type, including rush replies, before the type is checked.
				showList();
				finishLoading();
				if("install_order_list".equals(type)) {
					// Re-enabled before the code is checked, so pulls work again even after an
					// error code.
					autoRefresh = true;
					serverData = (InstallServerData) data;
					if (serverData != null) {
						if (serverData.getCode() == 0) {
							adapter.clearOrders();
							List<OrderResult> list = serverData.getResult();
							if(list.size() == 0) {
								showEmpty();
							}
							adapter.addOrders(list);
							Gson gson = new Gson();
							// Stores the received object back as JSON under TAG, so the next start
							// shows this list at once.
							cachedJson = GsonInstrumentation.toJson(gson, serverData);
							CacheUtils.putValue(context, TAG, cachedJson);
						} else {
							// These two codes switch to the no-open panel; any other nonzero code
							// only shows the server message as a toast.
							if(serverData.getCode() == 210004||serverData.getCode() == 210005) {
								showNoOpen();
							} else {
								ToastUtils.showToast(context, serverData.getMessage());
							}
						}
					}
				} else if("install_rush".equals(type)) {
					// Each rush reply hides the progress panel and clears rushing before the code
					// is checked.
					progressLayout.setVisibility(View.GONE);
					rushing = false;
					BaseEntity entity = (BaseEntity) data;
					if(entity != null) {
						if(entity.getCode() == 0) {
							// Tapping the success dialog dismisses it and, 500 ms later, switches
							// to page 1 when a pager exists and reloads the list.
							DialogUtils.showReceivingOrderDialog(new String[]{"抢单成功", "请到已抢订单中查看订单"}, context, new DialogUtils.OptionCallback() {

								@Override
								public void onItemClicked(AlertDialog dialog, View v,int position) {
									handler.postDelayed(new Runnable() {
										@Override
										public void run() {
											autoRefresh = false;
											if(viewPager != null) {
												viewPager.setCurrentItem(1);
											}
									    	requestOrderList();
										}
									}, 500);
									dialog.dismiss();
								}
							});
						} else {
							// On failure, the tap dismisses the dialog after 500 ms and reloads
							// 500 ms after that, about one second in total.
							DialogUtils.showReceivingOrderDialog(new String[]{"抢单失败", "手慢啦，订单已经被抢走了！"}, context, new DialogUtils.OptionCallback() {

								@Override
								public void onItemClicked(final AlertDialog dialog, View v,int position) {
									handler.postDelayed(new Runnable() {
										@Override
										public void run() {
											handler.postDelayed(new Runnable() {
												@Override
												public void run() {
													autoRefresh = false;
											    	requestOrderList();
												}
											}, 500);
											dialog.dismiss();
										}
									}, 500);
								}
							});
						}
					}
				}
			}
		} catch (Exception e) {
			BcbLogger.debug("", e);
		}
	}

	@Override
	public void onFail(String type, int statusCode, String content,
			Header[] headers) {
		// A list failure restores autoRefresh; a rush failure clears the rush state; every failure
		// then stops loading and shows the network-error panel.
		if("install_rush".equals(type)) {
			progressLayout.setVisibility(View.GONE);
			rushing = false;
		} else if("install_order_list".equals(type)) {
			autoRefresh = true;
		}
		finishLoading();
		showNetworkError();
	}

	@Override
	public void onPause() {
		super.onPause();
		// sForeground is true from onStart or onResume and false from onPause onward; being
		// static, it is shared by all instances.
		sForeground = false;
	}

	@Override
	public void onStop() {
		super.onStop();
		sForeground = false;
	}

	@Override
	public void onStart() {
		super.onStart();
		sForeground = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		sForeground = true;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		sForeground = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in initViews.
		getActivity().unregisterReceiver(receiver);
		sForeground = false;
	}

}
