/*
 * Serves as the common base for the app's activities. It gives each subclass its own HTTP helpers,
 * the shared ImageLoader and a display-options preset, and reports lifecycle steps to the
 * monitoring agent's AnalysisModule and ApplicationStateMonitor.
 */
package com.eldara.master.ui;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.RelativeLayout;

import com.eldara.master.R;
import com.eldara.master.utils.HttpApi;
import com.blueware.agent.android.api.v2.TraceFieldInterface;
import com.blueware.agent.android.instrumentation.Instrumented;
import com.loopj.http.bcb.CMHttpSender;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.oneapm.agent.android.core.background.ApplicationStateMonitor;
import com.oneapm.agent.android.module.analysis.AnalysisModule;

@Instrumented
public class BaseActivity extends FragmentActivity implements TraceFieldInterface {

    private RelativeLayout rl_title;
    protected HttpApi httpUtils = new HttpApi();
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    protected CMHttpSender sender = new CMHttpSender();
    /**
     * Images are cached in memory and on disk, show a placeholder while loading and are stretched
     * to the target size; a corner radius of 0 keeps square corners.
     */
    protected DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .showImageOnLoading(R.drawable.ad_transfer_pic_empty)
            .displayer(new RoundedBitmapDisplayer(0))
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .build();

    @Override
    protected void onResume() {
        // AnalysisModule is notified before super.onResume and after super.onPause, so its calls
        // bracket the framework's handling.
        AnalysisModule.onResume();
        super.onResume();
    }


    /**
     * Looks up the platform's status_bar_height dimension by name and returns its pixel size, or 0
     * when the identifier lookup returns 0.
     */
    public int getStatusBarHeight() {
        int resourceId = getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            return getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }


    /**
     * The body is empty, so calls from subclasses leave the title view's padding unchanged.
     */
    public void setTitlePadding(View view) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalysisModule.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each start and stop is reported to ApplicationStateMonitor after the framework call.
        ApplicationStateMonitor.getInstance().activityStarted();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped();
    }
}
