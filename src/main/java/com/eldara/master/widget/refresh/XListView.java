/*
 * Two permanent rows drive everything: the header's inner height is changed by touches and by
 * startRefresh or stopRefresh, and the footer is shown or hidden with load-more. The list
 * registers itself as its own scroll listener and forwards every event to any listener callers
 * set. The refreshing and loading flags stop repeat callbacks until the screen calls the matching
 * stop method.
 */
package com.eldara.master.widget.refresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * ListView with a pull-down refresh header and a load-more footer. The header row is always
 * there, so item click positions are one ahead of adapter indexes. Pulling the header past its
 * height and releasing calls onRefresh; scrolling to the end, or tapping the footer, calls
 * onLoadMore while load-more is enabled. The screens end either with stopRefresh/stopLoadMore.
 * Pull refresh and load-more both start disabled.
 *
 * Screens call the same operations under many names; each name below delegates to one of them.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * onRefresh comes from a released pull or startRefresh; onLoadMore from the footer or reaching
	 * the end.
	 */
	public interface OnLoadMoreListener {
		void onRefresh();

		/** InstallOrderFragment lists without paging and leaves this out. */
		default void onLoadMore() {
		}
	}

	private OnLoadMoreListener listener;
	/**
	 * Holds the callers' scroll listener, because this view occupies the real slot itself.
	 */
	private OnScrollListener scrollListener;
	private final LinearLayout headerContent;
	private final TextView headerHint;
	private final TextView headerTime;
	private final ProgressBar headerProgress;
	private final LinearLayout footerContent;
	private final TextView footerHint;
	private final ProgressBar footerProgress;
	/**
	 * 60dp in pixels, e.g. 120 at density 2: both the pull distance that triggers a refresh and
	 * the header height while refreshing.
	 */
	private final int headerHeight;
	private boolean refreshEnabled;
	private boolean loadMoreEnabled;
	private boolean refreshing;
	private boolean loading;
	/**
	 * -1 means no previous touch point is known.
	 */
	private float lastY = -1;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		headerHeight = (int) (60 * density);

		headerContent = new LinearLayout(context);
		headerContent.setGravity(Gravity.CENTER);
		headerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		headerContent.addView(headerProgress);
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setGravity(Gravity.CENTER);
		texts.setPadding((int) (10 * density), 0, 0, 0);
		headerHint = createText(context, texts);
		headerTime = createText(context, texts);
		headerTime.setVisibility(GONE);
		headerContent.addView(texts);
		LinearLayout header = new LinearLayout(context);
		// Height 0 hides the header while its row stays in the list; setHeaderHeight changes this
		// height.
		header.addView(headerContent, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		// Not selectable, so the header row fires no item clicks.
		addHeaderView(header, null, false);

		footerContent = new LinearLayout(context);
		footerContent.setGravity(Gravity.CENTER);
		footerContent.setPadding(0, (int) (12 * density), 0, (int) (12 * density));
		footerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		footerContent.addView(footerProgress);
		footerHint = createText(context, footerContent);
		footerContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goes through the same guards as reaching the end of the list.
				startLoadMore();
			}
		});
		LinearLayout footer = new LinearLayout(context);
		footer.addView(footerContent, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addFooterView(footer, null, false);

		// Calls super because the override below only stores the listener.
		super.setOnScrollListener(this);
		reset();
		// Until callers enable it, the footer is hidden and reaching the end does nothing.
		setPullLoadEnable(false);
	}

	private static TextView createText(Context context, LinearLayout parent) {
		TextView text = new TextView(context);
		text.setTextColor(Color.GRAY);
		text.setTextSize(13);
		text.setPadding(8, 0, 8, 0);
		parent.addView(text);
		return text;
	}

	// ---- listener ----

	public void setXListViewListener(OnLoadMoreListener listener) {
		this.listener = listener;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) { setXListViewListener(listener); }

	public void setLoadMoreListener(OnLoadMoreListener listener) { setXListViewListener(listener); }

	public void setListViewListener(OnLoadMoreListener listener) { setXListViewListener(listener); }

	public void setListener(OnLoadMoreListener listener) { setXListViewListener(listener); }

	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		// Stored, not installed, so this class keeps receiving scroll events and forwards them.
		scrollListener = listener;
	}

	// ---- pull refresh ----

	public void setPullRefreshEnable(boolean enable) {
		refreshEnabled = enable;
	}

	public void setRefreshEnabled() { setPullRefreshEnable(true); }

	/** Shows the header spinning and calls onRefresh, as a released pull would. */
	public void startRefresh() {
		// Unlike a pull, this checks neither refreshEnabled nor refreshing, so each call reaches
		// onRefresh.
		refreshing = true;
		setHeaderHeight(headerHeight);
		headerHint.setText("正在刷新...");
		headerProgress.setVisibility(VISIBLE);
		if (listener != null) {
			listener.onRefresh();
		}
	}

	public void autoRefresh() { startRefresh(); }

	public void startLoading() { startRefresh(); }

	public void stopRefresh() {
		refreshing = false;
		// The header collapses at once, with no animation.
		setHeaderHeight(0);
		headerHint.setText("下拉刷新");
		headerProgress.setVisibility(GONE);
	}

	public void finishRefresh() { stopRefresh(); }

	public void setRefreshTime(String time) {
		// Hidden until the first call; the text is shown as given.
		headerTime.setText("最近更新：" + time);
		headerTime.setVisibility(VISIBLE);
	}

	// ---- load more ----

	/** With load-more off the footer is hidden and reaching the end asks for nothing. */
	public void setPullLoadEnable(boolean enable) {
		loadMoreEnabled = enable;
		// Only the inner content hides; the footer row remains, so getFooterViewsCount stays 1.
		footerContent.setVisibility(enable ? VISIBLE : GONE);
	}

	public void setPullLoadEnabled(boolean enable) { setPullLoadEnable(enable); }

	public void setLoadMoreEnable(boolean enable) { setPullLoadEnable(enable); }

	public void setLoadMoreEnabled(boolean enable) { setPullLoadEnable(enable); }

	public void enableLoadMore() { setPullLoadEnable(true); }

	public void enablePullLoad() { setPullLoadEnable(true); }

	public void setHasMore() { setPullLoadEnable(true); }

	public void setHasMoreData() { setPullLoadEnable(true); }

	public void showFooter() { setPullLoadEnable(true); }

	public void showLoadMore() { setPullLoadEnable(true); }

	public void disableLoadMore() { setPullLoadEnable(false); }

	public void disablePullLoad() { setPullLoadEnable(false); }

	public void setNoMoreData() { setPullLoadEnable(false); }

	public void hideFooter() { setPullLoadEnable(false); }

	public void hideLoadMore() { setPullLoadEnable(false); }

	public void showNoMore() { setPullLoadEnable(false); }

	private void startLoadMore() {
		// A call while a load is running, with load-more off, or with no listener is ignored.
		if (loadMoreEnabled && !loading && listener != null) {
			loading = true;
			footerHint.setText("正在加载...");
			footerProgress.setVisibility(VISIBLE);
			listener.onLoadMore();
		}
	}

	public void stopLoadMore() {
		// Leaves load-more enabled; setPullLoadEnable(false) stops further loads.
		loading = false;
		footerHint.setText("查看更多");
		footerProgress.setVisibility(GONE);
	}

	public void finishLoadMore() { stopLoadMore(); }

	// ---- reset ----

	/** Both indicators back to rest: header closed, footer not loading. */
	public void reset() {
		stopRefresh();
		stopLoadMore();
	}

	public void initHeader() { reset(); }

	public void initFooter() { reset(); }

	public void initLoadState() { reset(); }

	public void resetFooter() { reset(); }

	public void updateFooter() { reset(); }

	// ---- touch and scroll ----

	private int getHeaderHeight() {
		return headerContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		// Pushing up past closed would go negative; it is clamped to 0.
		headerContent.getLayoutParams().height = Math.max(height, 0);
		headerContent.requestLayout();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// When no DOWN was seen, the first event seeds lastY so the first dy is 0.
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastY = ev.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				float dy = ev.getRawY() - lastY;
				lastY = ev.getRawY();
				// Grows only while the list is at the top and the header is already open or the
				// finger moves down; e.g. dy 90 adds 50 pixels.
				if (refreshEnabled && !refreshing && getFirstVisiblePosition() == 0
						&& (getHeaderHeight() > 0 || dy > 0)) {
					// The header follows the finger at a damped rate.
					setHeaderHeight((int) (getHeaderHeight() + dy / 1.8f));
					headerHint.setText(getHeaderHeight() > headerHeight ? "松开刷新" : "下拉刷新");
					// Keeps the list at the top, and returning true keeps super from scrolling it
					// as well.
					setSelection(0);
					return true;
				}
				break;
			default:
				// UP, CANCEL and any other action end the pull: past 60dp the header refreshes and
				// stays at 60dp, otherwise it closes.
				lastY = -1;
				if (refreshEnabled && !refreshing && getHeaderHeight() > 0) {
					if (getHeaderHeight() > headerHeight) {
						startRefresh();
					} else {
						setHeaderHeight(0);
					}
				}
				break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fires when idle with the footer row visible and at least one adapter row present; e.g.
		// 10 items give a count of 12 and a last position of 11.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1
				&& getCount() > getHeaderViewsCount() + getFooterViewsCount()) {
			startLoadMore();
		}
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
