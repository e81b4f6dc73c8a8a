package com.jalvolia.zoom.sdk;

public final class ZoomFeedbackCustomization {
    public int backgroundColors;
    public int textColor;
}
