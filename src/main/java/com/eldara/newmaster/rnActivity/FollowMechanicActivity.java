/*
 * Shows the React Native FollowMechanic list for the signed-in user and handles its unfollow
 * action natively. RNResultPackager receives this activity as its FollowListCallback, so JS calls
 * cancelFollow with a mechanic uid. That asks for confirmation, posts the cancel-follow request,
 * and after a successful reply emits reloadFollowList so the JS list refreshes. The React instance
 * is created in onCreate and driven by the lifecycle and key overrides, which check it for null
 * because onDestroy clears it.
 */
package com.eldara.newmaster.rnActivity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.eldara.log.BcbLogger;
import com.eldara.master.MasterApplication;
import com.eldara.master.R;
import com.eldara.master.common.CacheUtils;
import com.eldara.master.common.DialogUtils;
import com.eldara.master.model.UserBean;
import com.eldara.master.ui.BaseActivity;
import com.eldara.master.utils.ToastUtils;
import com.eldara.newmaster.rnmodle.RNResultPackager;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.loopj.http.bcb.CMJsonCallback;
import com.loopj.http.bcb.CMRequestType;
import com.loopj.http.entity.BaseEntity;

import java.util.HashMap;

import org.apache.http.Header;

/**
 * 关注技师列表RN页面
 */
public class FollowMechanicActivity extends BaseActivity implements RNResultPackager.FollowListCallback, DefaultHardwareBackBtnHandler {
    private ReactInstanceManager mReactInstanceManager;
    private ReactRootView rootView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout mView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.fragment_mine, null);
        // An empty cached path falls back to the bundle packaged in assets.
        String rnBundleFile = (String) CacheUtils.getValue(FollowMechanicActivity.this, "local_bundle_file", "");
        if(TextUtils.isEmpty(rnBundleFile)){
            Log.d("[TextUtils.isEmpty]", "TextUtils.isEmpty");
            rnBundleFile = "assets://index.android.bundle";
        }

        rootView = new ReactRootView(this);
        // The second RNResultPackager argument registers this activity as the receiver of unfollow
        // requests from JS.
        mReactInstanceManager = ReactInstanceManager.builder()
                .setApplication(this.getApplication())
                .setJSMainModuleName("index.android")
                .setJSBundleFile(rnBundleFile)
                .addPackage(new RNResultPackager(FollowMechanicActivity.this, this))
                .setUseDeveloperSupport(false)
                .setInitialLifecycleState(LifecycleState.RESUMED)
                .build();

        // Without a user the screen closes silently, before the JS app is mounted.
        UserBean user = MasterApplication.getUser(MasterApplication.getInstance());
        if(user == null) {
            finish();
            return;
        }
        setTitlePadding(mView);
        Bundle props = new Bundle();
        // The user's uid is the only initial prop given to the JS app.
        props.putString("uid", user.getUid());
        rootView.startReactApplication(mReactInstanceManager, "FollowMechanic", props);
        mView.addView(rootView);

        setContentView(mView);
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        // React Native calls this when JS leaves the back press unhandled; super avoids
        // re-entering this class's onBackPressed.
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
            mReactInstanceManager.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU && mReactInstanceManager != null) {
            mReactInstanceManager.showDevOptionsDialog();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * 取关技师
     */
    @Override
    public void cancelFollow(final String mechanicUid) {
        // An exception while validating or showing the dialog is logged instead of reaching the JS
        // caller.
        try {
            final UserBean user = MasterApplication.getUser(MasterApplication.getInstance());
            if (user == null) {
                ToastUtils.showToast(FollowMechanicActivity.this, "登录异常，请重新登录！");
                return;
            }
            // Both uids must be non-empty; if either is empty, a toast is shown and no request is
            // sent.
            if (TextUtils.isEmpty(user.getUid()) || TextUtils.isEmpty(mechanicUid)) {
                ToastUtils.showToast(FollowMechanicActivity.this, "签到失败，登录异常或技师不存在！");
                return;
            }

            // The request is sent only from onConfirm; choosing cancel does nothing and leaves the
            // list unchanged.
            DialogUtils.showConfirmDialog(FollowMechanicActivity.this, "确认取消", "技师帮助您解决爱车问题，仔细考虑哦", "取消", "确认", new DialogUtils.ConfirmCallback() {
                @Override
                public void onConfirm() {
                    // user and mechanicUid are captured as finals so the dialog callback can use
                    // them after this method returns.
                    toFollow(user, mechanicUid);
                }

                @Override
                public void onCancel() {

                }
            });
        } catch (Exception e) {
            BcbLogger.debug("", e);
        }
    }

    /**
     * 请求取消关注技师
     */
    private void toFollow(UserBean user, String mechanic_uid) {
        // The request carries the user's uid and the mechanic's uid under the keys the
        // cancel-follow request type expects.
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("uid", user.getUid());
        parameters.put("mechanic_uid", mechanic_uid);
        try {
            // The reply arrives in CancelFollowCallback; a failure to send is only logged, with no
            // toast.
            sender.postWithTokenOnUI(this, CMRequestType.USER_CANCELFOLLOW_MECHANIC, parameters, "MNQW23XCVOPa", new CancelFollowCallback());
        } catch (Exception e) {
            BcbLogger.debug("", e);
        }
    }

    /**
     * 请求取消关注技师
     */
    class CancelFollowCallback implements CMJsonCallback {
        @Override
        public void onSuccess(String tag, Object o, Header[] headers) {

            // The entity is cast before the tag check; code 0 means success, and any other code
            // shows the server's message and returns before the refresh.
            BaseEntity entity = (BaseEntity) o;
            // Only the mechanic_cancelfollow tag is examined; a reply with any other tag skips
            // these checks and goes straight to the refresh.
            if (TextUtils.equals(tag, "mechanic_cancelfollow")) {
                if (entity == null) {
                    ToastUtils.showToast(FollowMechanicActivity.this, "取消关注失败");
                    return;
                } else if (entity.getCode()!= 0){
                    ToastUtils.showToast(FollowMechanicActivity.this, entity.getMessage());
                    return;
                } else {
                    ToastUtils.showToast(FollowMechanicActivity.this, "取关注成功");
                }
            }
            // Reached after a successful unfollow, so the JS list drops the mechanic.
            RefreshData();
        }

        @Override
        public void onFail(String tag, int statusCode, String content, Header[] headers) {
            // The failure body is shown to the user as it was received.
            ToastUtils.showToast(FollowMechanicActivity.this, content);
        }
    }

    /**
     * 刷新关注列表
     */
    private void RefreshData() {
        try {
            // The event name must match the listener in the JS list; the map sent is empty, so the
            // event carries no data, and any exception from the context lookup is logged.
            if (mReactInstanceManager != null) {
                WritableMap data = Arguments.createMap();
                mReactInstanceManager.getCurrentReactContext()
                        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("reloadFollowList", data);
            }
        } catch (Exception e) {
            BcbLogger.debug("", e);
        }
    }
}
