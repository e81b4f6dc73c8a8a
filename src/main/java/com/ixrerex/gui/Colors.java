package com.ixrerex.gui;

import android.graphics.Color;

/**
 * Colour helpers of the SDK screens.
 */
public final class Colors {

    private Colors() {
    }

    /**
     * The opaque colour seen where {@code overlay} (which may be translucent) is drawn over
     * {@code background}.
     */
    public static int getSolidColor(int background, int overlay) {
        // Alpha 0..255 is scaled to 0..1. For an overlay with red 255 and alpha 128 over black,
        // red is round(255 * 0.502) = 128. The result is always opaque.
        float alpha = Color.alpha(overlay) / 255f;
        return Color.rgb(
                Math.round(Color.red(overlay) * alpha + Color.red(background) * (1 - alpha)),
                Math.round(Color.green(overlay) * alpha + Color.green(background) * (1 - alpha)),
                Math.round(Color.blue(overlay) * alpha + Color.blue(background) * (1 - alpha)));
    }
}
