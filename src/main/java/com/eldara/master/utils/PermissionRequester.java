package com.eldara.master.utils;

import android.app.Activity;
import android.os.Build;

import com.eldara.log.BcbLogger;

/**
 * Requests missing permissions through PermissionsActivity on Android 6.0 and later.
 */
public class PermissionRequester {
    /**
     * Built once from the first activity seen and reused for every later request.
     */
    private static PermissionChecker permissionChecker;

    /**
     * Starts a permission request if any of the given permissions is not granted.
     *
     * @param activity the requesting activity
     * @param requestedPermissions the permissions to check and request
     * @param targetRequestCode the request code for which to issue the permission request
     * @return true if a request was started or the check failed, false otherwise
     */
    public static boolean request(Activity activity, String[] requestedPermissions, int targetRequestCode ) {
        // Starts as true, so an exception during the check or request is reported as true, like a
        // started request.
        boolean hasDenied = true;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (permissionChecker == null)
                    permissionChecker = new PermissionChecker(activity);
                if (permissionChecker.hasDeniedPermission(requestedPermissions)) {
                    PermissionsActivity.requestPermissions(activity, targetRequestCode, requestedPermissions);
                    return hasDenied;
                }
            }
            // Reached below API 23, or when nothing is denied. In both cases no request is made.
            hasDenied = false;
        } catch(Exception e) {
            BcbLogger.debug("", e);
        }
        return hasDenied;
    } 
}
