package com.eldara.master.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * Assists with verification of requested permissions.
 */
public class PermissionChecker {

    private final Context context;

    /**
     * Creates a permission checker for the given context.
     *
     * @param context the context to check permissions against
     */
    public PermissionChecker(Context context) {
        // Keeps the application context, so a checker built from an activity never holds on to
        // that activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Checks a set of permissions against denial by the operating system.
     *
     * @param permissions a vararg, or explicitly passed set of permissions to check against
     * @return true if any of them is not granted, false otherwise
     */
    public boolean hasDeniedPermission(String... permissions) {
        // Stops at the first denied permission. An empty argument list returns false.
        boolean denied = false;
        for(String permission: permissions) {
            if(isPermissionDenied(permission)) {
                denied = true;
                break;
            }
        }
        return denied;
    }

    private boolean isPermissionDenied(String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED;
    }
}
