/*
 * Acts as an invisible go-between so callers get a permission outcome through their own
 * onActivityResult. requestPermissions starts it with the permission names as an extra. onCreate
 * either asks the system or, below Android M where permissions are granted at install, answers at
 * once. onRequestPermissionsResult folds the grants into one result code and finishes.
 */
package com.eldara.master.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

/**
 * Asks the user for the given permissions and answers the caller's request code with RESULT_OK
 * when all are granted, or PERMISSIONS_DENIED (111) when any is refused.
 */
public class PermissionsActivity extends Activity {
    public static final int PERMISSIONS_DENIED = 111;
    private static final String EXTRA_PERMISSIONS = "permissions";

    public static void requestPermissions(Activity activity, int requestCode, String... permissions) {
        Intent intent = new Intent(activity, PermissionsActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Request code 0 is internal; the caller's code belongs to startActivityForResult.
            requestPermissions(getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), 0);
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        int result = RESULT_OK;
        // An empty grantResults skips the loop and answers RESULT_OK.
        for (int grant : grantResults) {
            if (grant != PackageManager.PERMISSION_GRANTED) {
                result = PERMISSIONS_DENIED;
            }
        }
        setResult(result);
        finish();
    }
}
