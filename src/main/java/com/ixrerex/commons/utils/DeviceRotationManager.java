package com.ixrerex.commons.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Surface;
import android.view.WindowManager;

import com.ixrerex.commons.enums.ScreenAngle;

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

    /**
     * The screen's orientation: portrait or landscape, inverted when the display is turned past
     * 90 degrees from the way the device holds that orientation.
     */
    public ScreenAngle getScreenOrientation() {
        int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        if (isScreenPortrait()) {
            return rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_270 ? ScreenAngle.INVERTED_PORTRAIT : ScreenAngle.PORTRAIT;
        }
        return rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_270 ? ScreenAngle.INVERTED_LANDSCAPE : ScreenAngle.LANDSCAPE;
    }
}
