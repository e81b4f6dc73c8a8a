/*
 * Static helpers that PermissionRequest consults before launching the permission activity. One
 * checks whether every permission in an array is already granted, and the other checks whether an
 * activity class is declared for the app.
 */
package com.caldefen.android.support.permission;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

/**
 * Util class for permissions.
 */
public class Util {
    /**
     * Returns false for a null context, a null array or an empty array. Otherwise it returns true
     * unless some permission is denied. Below API 23 the loop is skipped and the answer is true.
     */
    public static boolean hasPermission(Context context, String[] permissions) {
        if (context != null) {
            if (permissions != null) {
                if (permissions.length > 0) {
                    boolean allGranted = true;
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                        for (String permission : permissions) {
                            boolean granted = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
                            if (!granted) {
                                allGranted = false;
                                // The first denied permission decides the answer, so the rest are
                                // not checked.
                                break;
                            }
                        }
                    }
                    return allGranted;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Looks up the activity through the PackageManager. A NameNotFoundException or any other
     * exception, such as one raised by a null context, yields false instead of propagating.
     */
    public static boolean isActivityExists(Context context, Class activityClass) {
        boolean result = false;
        try {
            ComponentName componentName = new ComponentName(context, activityClass);
            try {
                ActivityInfo activityInfo = context.getPackageManager().getActivityInfo(componentName, PackageManager.GET_META_DATA);
                if (activityInfo != null) {
                    return true;
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        } catch (Exception ex) {
        }
        return result;
    }
}
