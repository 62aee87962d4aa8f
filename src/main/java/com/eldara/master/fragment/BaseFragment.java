/*
 * Base for list fragments that load their data only once they become visible to the user, sharing
 * HTTP helpers and image display options with subclasses. Each visibility change updates
 * isVisibleToUser and calls lazyLoad (which calls the subclass's loadData) or onInvisible.
 * Lifecycle callbacks are forwarded to the analysis and application-state monitors, and onDestroy
 * cancels the work held by both HTTP helpers.
 */
package com.eldara.master.fragment;

import android.support.v4.app.Fragment;

import com.eldara.master.utils.HttpApi;
import com.loopj.http.bcb.CMHttpSender;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.oneapm.agent.android.core.background.ApplicationStateMonitor;
import com.oneapm.agent.android.module.analysis.AnalysisModule;

public abstract class BaseFragment extends Fragment {

	protected boolean isVisibleToUser;
	protected HttpApi taskTracker = new HttpApi();
	protected CMHttpSender httpSender = new CMHttpSender();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Images are cached in memory and on disk, drawn with a rounded displayer of radius 0 (square
	 * corners) and stretched to the exact view size.
	 */
	protected DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.displayer(new RoundedBitmapDisplayer(0))
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.build();
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if(this.getUserVisibleHint()) {
			this.isVisibleToUser = true;
			// This runs on every switch to visible, so loadData can be called many times and
			// subclasses must tolerate repeat calls.
			lazyLoad();
		} else {
			this.isVisibleToUser = false;
			onInvisible();
		}
	}
	
	protected void lazyLoad() {
		loadData();
	}
	
	/**
	 * Empty hook; subclasses override it to react when hidden.
	 */
	protected void onInvisible() {
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		taskTracker.cancel();
		httpSender.cancelAll();
	}

	protected abstract void loadData();
	
  @Override
  public void onPause() {
    super.onPause();
    AnalysisModule.onPause();
  }
  
  @Override
  public void onResume() {
    super.onResume();
    AnalysisModule.onResume();
  }
  
  @Override
  public void onStart() {
    super.onStart();
    ApplicationStateMonitor.getInstance().activityStarted();
  }
  
  @Override
  public void onStop() {
    super.onStop();
    ApplicationStateMonitor.getInstance().activityStopped();
  }
}
