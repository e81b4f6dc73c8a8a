package com.ixrerex.commons.utils;

import android.content.Context;
import android.content.res.Configuration;

/**
 * The orientation and the kind (phone or tablet) of the device a scan runs on.
 */
public class DeviceRotationManager {

    private final Context context;

    public DeviceRotationManager(Context context) {
        this.context = context;
    }

    public static boolean isTabletDevice(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public boolean isTablet() {
        return isTabletDevice(context);
    }

    public boolean isScreenPortrait() {
        return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    public boolean isScreenLandscape() {
        return !isScreenPortrait();
    }
}
