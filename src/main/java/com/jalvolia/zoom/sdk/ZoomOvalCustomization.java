package com.jalvolia.zoom.sdk;

public final class ZoomOvalCustomization {
    public int strokeColor;
    public int progressColor1;
    public int progressColor2;
    /**
     * -1 keeps the default for the widths and the offset; the colors start at 0.
     */
    public int strokeWidth = -1;
    public int progressStrokeWidth = -1;
    public int progressRadialOffset = -1;
}
