/*
 * Hosts the React Native BrandsList screen inside the shared title layout. onCreate builds a
 * ReactInstanceManager from a cached bundle path or the packaged asset, passes the brand and the
 * user's points as initial props, and attaches the root view. The pause, resume, destroy, back and
 * menu overrides forward to that manager, and each checks it for null because onDestroy clears it.
 */
package com.eldara.newmaster.rnActivity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.eldara.master.MasterApplication;
import com.eldara.master.R;
import com.eldara.master.common.CacheUtils;
import com.eldara.master.model.UserBean;
import com.eldara.master.ui.BaseActivity;
import com.eldara.master.utils.ToastUtils;
import com.eldara.newmaster.rnmodle.RNResultPackager;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

public class BrandsListActivity extends BaseActivity implements DefaultHardwareBackBtnHandler {
    private ReactInstanceManager mReactInstanceManager;
    private ReactRootView rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout mView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.fragment_mine, null);
        // A non-empty cached value names a bundle file to load; an empty value falls back to the
        // bundle packaged in assets.
        String rnBundleFile = (String) CacheUtils.getValue(BrandsListActivity.this, "local_bundle_file", "");
        if(TextUtils.isEmpty(rnBundleFile)){
            Log.d("[TextUtils.isEmpty]", "TextUtils.isEmpty");
            rnBundleFile = "assets://index.android.bundle";
        }

        rootView = new ReactRootView(this);
        // With developer support off, the JS is loaded from rnBundleFile and not from a
        // development server; RNResultPackager gets this activity to register its modules.
        mReactInstanceManager = ReactInstanceManager.builder()
                .setApplication(this.getApplication())
                .setJSMainModuleName("index.android")
                .setJSBundleFile(rnBundleFile)
                .addPackage(new RNResultPackager(BrandsListActivity.this))
                .setUseDeveloperSupport(false)
                .setInitialLifecycleState(LifecycleState.RESUMED)
                .build();

        Intent intent = getIntent();
        // These defaults apply only when there is no intent; if there is one, missing extras come
        // back as null and are passed to JS as null.
        String brand_id = "0";
        String brand_name = "品牌";
        if (intent != null) {
            brand_id = intent.getStringExtra("brand_id");
            brand_name = intent.getStringExtra("brand_name");
        }

        // The check comes after the manager is built but before startReactApplication, so without
        // a user the screen closes without mounting the JS app.
        UserBean user = MasterApplication.getUser(MasterApplication.getInstance());
        if(user == null) {
            ToastUtils.showToast(BrandsListActivity.this, "用户信息为空，请重新登录！");
            finish();
            return;
        }

        setTitlePadding(mView);
        // The user's points are sent to JS as an int prop alongside the brand id and name.
        int point = user.getPoint();
        Bundle props = new Bundle();
        props.putString("brand_id", brand_id);
        props.putString("brand_name", brand_name);
        props.putInt("point", point);
        rootView.startReactApplication(mReactInstanceManager, "BrandsList", props);

        mView.addView(rootView);
        setContentView(mView);
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        // React Native calls this when JS does not handle the back press; calling super bypasses
        // this class's onBackPressed, so control does not loop back into the manager.
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostPause(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostResume(this, this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (rootView != null) {
            // The root view is unmounted before the manager is destroyed, so it detaches while the
            // instance is still alive.
            rootView.unmountReactApplication();
            rootView = null;
        }

        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostDestroy(this);
            mReactInstanceManager.destroy();
            mReactInstanceManager = null;
        }
    }

    @Override
    public void onBackPressed() {
        if (mReactInstanceManager != null) {
            // JS gets the back press first; if JS does not consume it, the manager calls
            // invokeDefaultOnBackPressed.
            mReactInstanceManager.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The menu key opens the React Native dev options dialog and is consumed; other keys go to
        // the base class.
        if (keyCode == KeyEvent.KEYCODE_MENU && mReactInstanceManager != null) {
            mReactInstanceManager.showDevOptionsDialog();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
