/*
 * Acts as a native container for the React Native MasterQuestion app. onCreate builds the instance
 * manager from the cached or packaged bundle, mounts it with no initial props, and the pause,
 * resume and destroy overrides forward to it. reload() lets code holding this activity ask the JS
 * side to refresh by emitting reloadHuZhu. Back presses are not forwarded to JS here;
 * invokeDefaultOnBackPressed is still provided for React Native to call.
 */
package com.eldara.newmaster.rnActivity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.eldara.log.BcbLogger;
import com.eldara.master.R;
import com.eldara.master.common.CacheUtils;
import com.eldara.master.ui.BaseActivity;
import com.eldara.newmaster.rnmodle.RNResultPackager;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.DeviceEventManagerModule;

/**
 * 师傅问答页面，该页面只是作为师傅问答的容器，页面主要内容由RN提供
 *
 */
public class MasterHuZhuActivity extends BaseActivity implements DefaultHardwareBackBtnHandler {

    /**
     * mActivity always holds this activity once onCreate has run, and it serves as the context for
     * every React call below.
     */
    private Activity mActivity;
    private ReactInstanceManager mReactInstanceManager;
    private ReactRootView rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        LinearLayout mView = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.fragment_mine, null);

        // An empty cached path falls back to the bundle packaged in assets.
        String rnBundleFile = (String) CacheUtils.getValue(mActivity, "local_bundle_file", "");
        if(TextUtils.isEmpty(rnBundleFile)){
            Log.d("[TextUtils.isEmpty]", "TextUtils.isEmpty");
            rnBundleFile = "assets://index.android.bundle";
        }

        rootView = new ReactRootView(mActivity);
        mReactInstanceManager = ReactInstanceManager.builder()
                .setApplication(mActivity.getApplication())
                .setJSMainModuleName("index.android")
                .setJSBundleFile(rnBundleFile)
                .addPackage(new RNResultPackager(MasterHuZhuActivity.this))
                .setUseDeveloperSupport(false)
                .setInitialLifecycleState(LifecycleState.RESUMED)
                .build();

        setTitlePadding(mView);
        // No initial props are passed, so the JS app starts without native data.
        rootView.startReactApplication(mReactInstanceManager, "MasterQuestion", null);
        mView.addView(rootView);
        setContentView(mView);
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostPause(mActivity);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Errors from resuming the React instance are logged instead of thrown; onPause has no
        // such guard.
        try {
            if (mReactInstanceManager != null) {
                mReactInstanceManager.onHostResume(mActivity, this);
            }
        }catch (Exception e){
            BcbLogger.debug("", e);
        }
    }

    /**
     * The event carries an empty map; if no React context exists yet, the resulting exception is
     * caught and logged.
     */
    public void reload() {
        try {
            if (mReactInstanceManager != null) {
                WritableMap data = Arguments.createMap();
                mReactInstanceManager.getCurrentReactContext()
                        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("reloadHuZhu", data);
            }
        } catch (Exception e) {
            BcbLogger.debug("", e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The root view is unmounted first so it detaches from a still-live instance.
        if (rootView != null) {
            rootView.unmountReactApplication();
            rootView = null;
        }

        if (mReactInstanceManager != null) {
            // onHostDestroy runs before destroy so the instance sees its host go away before it is
            // torn down.
            mReactInstanceManager.onHostDestroy(mActivity);
            mReactInstanceManager.destroy();
        }
    }
}
