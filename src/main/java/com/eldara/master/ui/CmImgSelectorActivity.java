/*
 * Runs an image picker screen around MultiImageSelectorFragment. The static start method stores
 * the forward target in a static field and launches the screen for a result, with the count, mode,
 * sign and type as extras. The fragment is built only after the storage and camera permissions are
 * granted. Its callbacks keep selectedPaths current and turn the OK button on or off. A single
 * pick, a camera shot or the OK button ends the screen: the paths go back as the result when no
 * target class is set, and otherwise go forward with the launch intent.
 */
package com.eldara.master.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.eldara.master.R;
import com.eldara.master.utils.PermissionRequester;
import com.eldara.master.utils.PermissionsActivity;

import java.io.File;
import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelectorFragment;

/**
 * Hosts the MultiImageSelectorFragment for picking images. The chosen paths are either returned with RESULT_OK
 * under "default_list", or forwarded with the launch intent to targetClass.
 */
public class CmImgSelectorActivity extends BaseActivity implements View.OnClickListener, MultiImageSelectorFragment.Callback {
    /**
     * One key serves both ways: the caller's preselected paths come in under it, and the chosen
     * paths go out under it.
     */
    public static String EXTRA_DEFAULT_LIST = "default_list";
    private static String EXTRA_COUNT = "extra_count";
    private static String EXTRA_MODE = "extra_mode";
    private static String EXTRA_SHOW_CAMERA = "show_camera";
    //默认选择图片的数量
    private final int defaultMaxCount = 3;
    private String requestSign;
    private int selectionType;
    //最大选择数量
    private int maxSelectCount = 0;
    private TextView okButton;
    //选择的图片path
    private ArrayList<String> selectedPaths;
    //启动时的Intent
    private Intent launchIntent;
    //跳转的activity。
    private static Class<?> targetClass;

    /**
     * For example, start(5, 9, true, list, sign, 0, this, null) opens a multi-select picker for up
     * to 9 images with list preselected, and the paths come back in onActivityResult for request
     * 5.
     */
    public static void start(int requestCode, int maxSelectCount, boolean multiSelect, ArrayList<String> defaultList, String sign, int type, Activity activity, Class<?> clazz) {
        targetClass = clazz;
        Intent intent = new Intent(activity, CmImgSelectorActivity.class);
        intent.putExtra(EXTRA_DEFAULT_LIST, defaultList);
        intent.putExtra(EXTRA_COUNT, maxSelectCount);
        intent.putExtra("sign", sign);
        intent.putExtra("type", type);
        // Multi select is sent as MODE_MULTI. Only in that mode does initFragment take the caller's
        // default list.
        if (multiSelect) {
            intent.putExtra(EXTRA_MODE, MultiImageSelectorFragment.MODE_MULTI);
        } else {
            intent.putExtra(EXTRA_MODE, MultiImageSelectorFragment.MODE_SINGLE);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cm_img_selector);
        initViews();
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA};
        // The fragment is built only once permissions are granted, either here or in
        // onActivityResult. Request 122 with result PERMISSIONS_DENIED closes the screen.
        if(!PermissionRequester.request(CmImgSelectorActivity.this, permissions, 122)) {
            initFragment();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 122 && resultCode == PermissionsActivity.PERMISSIONS_DENIED){
            finish();
            return;
        }
        // Results for other request codes are ignored, so the fragment is built only once.
        if (requestCode == 122) {
            initFragment();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_img_selector_title_back:
                // Cancelling returns no paths, even when the caller passed a default list.
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            case R.id.tv_img_selector_ok:
                if (targetClass == null) {
                    returnSelection();
                } else {
                    openTargetActivity();
                }
                break;
        }
    }

    @Override
    public void onSingleImageSelected(String path) {
        // In single mode the list starts empty because the default list is ignored, so each pick
        // ends the screen with exactly one path.
        selectedPaths.add(path);
        if (targetClass == null) {
            returnSelection();
        } else {
            openTargetActivity();
        }
    }

    @Override
    public void onImageSelected(String path) {
        // The contains check stops a path the caller preselected from being added a second time.
        if (!selectedPaths.contains(path)) {
            selectedPaths.add(path);
        }
        if (!okButton.isEnabled()) {
            okButton.setEnabled(true);
        }
    }

    @Override
    public void onImageUnselected(String path) {
        if (selectedPaths.contains(path)) {
            selectedPaths.remove(path);
        }
        // OK is disabled again once the last path is removed, so it cannot finish with an empty
        // selection.
        if (selectedPaths.size() < 1) {
            okButton.setEnabled(false);
        }
    }

    @Override
    public void onCameraShot(File imageFile) {
        if (imageFile != null) {
            // The media scanner broadcast makes the new photo visible to other apps. The shot then
            // ends the screen at once, in both multi and single mode.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(imageFile)));
            selectedPaths.add(imageFile.getAbsolutePath());
            if (targetClass == null) {
                returnSelection();
            } else {
                openTargetActivity();
            }
        }
    }

    private void initViews() {
        findViewById(R.id.iv_img_selector_title_back).setOnClickListener(CmImgSelectorActivity.this);
        setTitlePadding(findViewById(R.id.rl_img_selector_title));
        okButton = (TextView) findViewById(R.id.tv_img_selector_ok);
        okButton.setOnClickListener(CmImgSelectorActivity.this);
        okButton.setEnabled(false);
    }

    private void initFragment() {
        // The selection list is created here rather than in onCreate. The fragment that calls the
        // Callback is only added below, after the list exists.
        selectedPaths = new ArrayList<>();
        launchIntent = getIntent();
        // When the extras are absent the defaults are 3 images, multi mode and the camera shown.
        // start never sets the show-camera extra, so the camera is always offered through it.
        maxSelectCount = launchIntent.getIntExtra(EXTRA_COUNT, defaultMaxCount);
        int mode = launchIntent.getIntExtra(EXTRA_MODE, MultiImageSelectorFragment.MODE_MULTI);
        boolean isShow = launchIntent.getBooleanExtra(EXTRA_SHOW_CAMERA, true);
        if (mode == MultiImageSelectorFragment.MODE_MULTI && launchIntent.hasExtra(EXTRA_DEFAULT_LIST)) {
            selectedPaths = launchIntent.getStringArrayListExtra(EXTRA_DEFAULT_LIST);
        }
        // The null check covers a caller that passed null as defaultList to start, because the
        // extra is still present and reads back as null.
        if (selectedPaths != null && selectedPaths.size() > 0) {
            okButton.setEnabled(true);
        }
        requestSign = launchIntent.getStringExtra("sign");
        selectionType = launchIntent.getIntExtra("type", 0);
        Bundle bundle = new Bundle();
        bundle.putInt(MultiImageSelectorFragment.EXTRA_SELECT_COUNT, maxSelectCount);
        bundle.putInt(MultiImageSelectorFragment.EXTRA_SELECT_MODE, mode);
        bundle.putBoolean(MultiImageSelectorFragment.EXTRA_SHOW_CAMERA, isShow);
        // The same list object is passed to the fragment, which is why it must exist before the
        // fragment is added.
        bundle.putStringArrayList(MultiImageSelectorFragment.EXTRA_DEFAULT_SELECTED_LIST, selectedPaths);
        Fragment fragment = Fragment.instantiate(CmImgSelectorActivity.this, MultiImageSelectorFragment.class.getName(), bundle);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_img_selector, fragment)
                .commit();
    }

    private void returnSelection() {
        Intent intent = new Intent();
        intent.putStringArrayListExtra(EXTRA_DEFAULT_LIST, selectedPaths);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void openTargetActivity() {
        // The launch intent keeps all its extras (sign, type, count, mode), and only the path list
        // is replaced with the current selection. The original caller then gets RESULT_CANCELED,
        // since finish runs without setResult.
        launchIntent.setClass(CmImgSelectorActivity.this, targetClass);
        launchIntent.putStringArrayListExtra(EXTRA_DEFAULT_LIST, selectedPaths);
        startActivity(launchIntent);
        finish();
    }
}
