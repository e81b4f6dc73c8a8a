package com.ixrerex.core.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public final class DeviceUtil {

    private DeviceUtil() {
    }

    /**
     * Whether the app runs as a debuggable build.
     */
    public static boolean isDebug(Context context) {
        // A null context counts as not debuggable.
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
