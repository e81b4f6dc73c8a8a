package com.evdenor.manager;

import android.content.Context;
import android.util.TypedValue;

public final class PIOCommonUtils {
    private PIOCommonUtils() {
    }

    /**
     * Rounded to the nearest pixel; for example, 10 dp at density 1.5 gives 15 px.
     */
    public static int dpToPx(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }
}
