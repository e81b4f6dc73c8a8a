package com.jalvolia.zoom.sdk;

import android.graphics.Typeface;

public final class ZoomFeedbackCustomization {
    public int backgroundColors;
    public int textColor;
    /**
     * -1 marks an unset size here, as in ZoomIDScanCustomization; 0 is taken as a real value.
     */
    public int cornerRadius = -1;
    // null keeps the size worked out from the screen
    public ZoomSize customSize;
    public int elevation;
    public float relativeWidth = -1.0f;
    public int topMargin = -1;
    public boolean enablePulsatingText = true;
    public Typeface textFont;
    /**
     * Text size has a concrete default of 18 rather than -1.
     */
    public int textSize = 18;
    public float textSpacing;
}
