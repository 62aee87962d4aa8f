/*
 * Hosts a React Native page named SelectListPage that lets the user pick one or several values and
 * returns the choice to the calling activity. A start overload packs launch extras and a request
 * code, and onCreate turns those extras into initial props and loads the bundle from a cached path
 * or the packaged asset. The SelectListPackager gets callback, whose methods write the selection
 * into the launching intent, set result code 12 and finish. Lifecycle and back events are
 * forwarded to the ReactInstanceManager, which onDestroy releases after unmounting the root view.
 */
package com.eldara.master.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;

import com.eldara.master.common.CacheUtils;
import com.eldara.newmaster.rnmodle.SelectListPackager;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

public class SelectListRnActivity extends BaseActivity implements DefaultHardwareBackBtnHandler {

    private ReactInstanceManager manager;
    private ReactRootView reactRootView;
    private String type;


    /**
     * Single-select launch with request code 11; left and right reach the page only when
     * non-empty.
     */
    public static void start(Activity cotnext, String type, String left, String right) {

        Intent i = new Intent(cotnext, SelectListRnActivity.class);
        i.putExtra("left",left);
        i.putExtra("right", right );
        i.putExtra("type", type );
        cotnext.startActivityForResult(i,11);

    }
    /**
     * Multi-select launch with request code 222; here right is a String array, which onCreate
     * reads only when isMultiSelect is true, so the flag and the array must travel together.
     */
    public static void start(Activity cotnext, String type, String[] rightArray,boolean isMultiSelect) {
        Intent i = new Intent(cotnext, SelectListRnActivity.class);
        i.putExtra("right", rightArray );
        i.putExtra("isMultiSelect", isMultiSelect );
        i.putExtra("type", type );
        cotnext.startActivityForResult(i,222);

    }

    /**
     * Launch for type "4"; the key serice_id must match the one onCreate reads, or the activity
     * finishes at once.
     */
    public static void start(Activity cotnext, String type, String serviceId) {

        Intent i = new Intent(cotnext, SelectListRnActivity.class);
        i.putExtra("type", type );
        i.putExtra("serice_id", serviceId );
        cotnext.startActivityForResult(i,11);

    }


    /**
     * Both methods reuse the launching intent, so launch extras such as type come back with the
     * selection, and both report result code 12 whatever request code was used.
     */
    SelectListPackager.SelectCallback callback = new SelectListPackager.SelectCallback(){

        @Override
        public void selectValue(String left, String leftCode, String right, String rightCode) {

            Intent i = SelectListRnActivity.this.getIntent();
            // Keys are shifted against the parameter names: left goes to value, leftCode to tag,
            // right to left and rightCode to right, overwriting the launch values under left and
            // right.
            i.putExtra("value", left);
            i.putExtra("tag", leftCode);
            i.putExtra("left", right);
            i.putExtra("right", rightCode);
            setResult(12, i);
            SelectListRnActivity.this.finish();
        }

        @Override
        public void selectMultiValues(String[] selecValue , String[] value ) {
            Intent i = SelectListRnActivity.this.getIntent();


            i.putExtra("tag", value);
            i.putExtra("right", selecValue);
            setResult(12, i);
            SelectListRnActivity.this.finish();

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String local_rn_bandle = (String) CacheUtils.getValue(this,"local_bundle_file", "");
        if (TextUtils.isEmpty(local_rn_bandle)) {
            local_rn_bandle = "assets://index.android.bundle";
        }

        Intent i = getIntent();
        if (i != null ) {
            type = i.getStringExtra("type");
        }

        reactRootView = new ReactRootView(this);
        // The manager is built before type is checked, so the early finish paths still leave a
        // manager for onDestroy to release.
        manager = ReactInstanceManager.builder()
                .setApplication(getApplication())
                .setJSMainModuleName("index.android")
                .setJSBundleFile(local_rn_bandle)
                .addPackage(new SelectListPackager(this ,callback ))
                .setUseDeveloperSupport(false)
                .setInitialLifecycleState(LifecycleState.RESUMED)
                .build();
        Bundle b = new Bundle();
        // A null intent leaves type null and ends here too, which keeps the later uses of i off a
        // null intent; no result is set.
        if (TextUtils.isEmpty(type)) {
            finish();
            return ;
        }
        if (TextUtils.equals(type, "4")) {
            String server_id =  i.getStringExtra("serice_id");
            if ( TextUtils.isEmpty(server_id) ){
                finish();
                return ;
            }
            b.putString("serice_id", server_id);
        }

            // Multi-select sends the array as rightArray plus the ismultSelect flag.
            if (i.getBooleanExtra("isMultiSelect",false)){
                b.putStringArray("rightArray", i.getStringArrayExtra("right"));
                b.putBoolean("ismultSelect", true);
            }else{
                String left = i.getStringExtra("left");
                String right = i.getStringExtra("right");
                if (!TextUtils.isEmpty(left)) {
                    b.putString("left", left );
                }
                if (!TextUtils.isEmpty(right)) {
                    b.putString("right", right );

                }
            }
        b.putString("type", type);
        reactRootView.startReactApplication(manager, "SelectListPage", b );
        LinearLayout l = new LinearLayout(this);
        l.setBackgroundColor(Color.WHITE);
        l.addView(reactRootView);
        setContentView(l);
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (manager != null) {
            manager.onHostPause(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (manager != null) {
            // Passing this as the back handler lets React call invokeDefaultOnBackPressed when the
            // page does not consume back.
            manager.onHostResume(this, this );
        }
    }



    @Override
    public void invokeDefaultOnBackPressed() {

        // Calls the superclass directly; the overridden onBackPressed would send back to the
        // manager again.
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {

        if (manager != null) {
            manager.onBackPressed();

        } else {
            super.onBackPressed();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (reactRootView != null){
            // The view is unmounted before the manager is destroyed, and both fields are nulled so
            // the guards skip them afterwards.
            reactRootView.unmountReactApplication();
            reactRootView = null;
        }
        if (manager != null) {
            manager.onHostDestroy(this);
            manager.destroy();
            manager = null;
        }

    }

}
