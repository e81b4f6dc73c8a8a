package com.jalvolia.zoom.sdk;

import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Conversions between dp and pixels on the device's display.
 */
final class DimensionUtils {

    private DimensionUtils() {
    }

    static int dpToPx(float dp) {
        // Uses the system display metrics, not the app's. 16 dp at density 2.625 gives 42 px after
        // rounding.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics()));
    }

    static float pxToDp(float px) {
        // Not rounded, so pxToDp(dpToPx(x)) can differ slightly from x.
        return px / Resources.getSystem().getDisplayMetrics().density;
    }
}
