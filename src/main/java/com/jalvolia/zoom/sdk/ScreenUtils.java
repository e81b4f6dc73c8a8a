package com.jalvolia.zoom.sdk;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Facts about the device's screen.
 */
final class ScreenUtils {

    private ScreenUtils() {
    }

    /**
     * The long side over the short side of the display (1.7777778 for 16:9), whatever the
     * orientation.
     */
    static float getScreenAspectRatio() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        float longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        float shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
        // A zero short side falls back to 16:9 instead of an infinite or NaN ratio. For example,
        // 1920 x 1080 gives 1.7777778.
        return shortSide == 0 ? 1.7777778F : longSide / shortSide;
    }
}
