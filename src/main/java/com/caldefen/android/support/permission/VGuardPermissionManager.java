package com.caldefen.android.support.permission;

import android.content.Context;

/**
 * Asks the user for runtime permissions through VGuardPermissionActivity.
 */
public final class VGuardPermissionManager {
    private VGuardPermissionManager() {
    }

    /**
     * Every request goes through the one shared PermissionRequest instance.
     */
    public static void requestPermission(Context context, String[] permissions, PermissionResultCallback callback) {
        PermissionRequest.getInstance().getPermission(context, permissions, callback);
    }
}
