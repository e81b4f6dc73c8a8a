package com.jalvolia.zoom.sdk;

public final class ZoomGuidanceCustomization {
    public int backgroundColors;
    public int foregroundColor;
    public int buttonTextNormalColor;
    public int buttonTextHighlightColor;
    public int buttonTextDisabledColor;
    public int buttonBackgroundNormalColor;
    public int buttonBackgroundHighlightColor;
    public int buttonBackgroundDisabledColor;
    public int buttonBorderColor;
    public int buttonBorderWidth = -1;
    public int buttonCornerRadius = -1;
    public int readyScreenOvalFillColor;
    public int readyScreenTextBackgroundColor;
    public int readyScreenTextBackgroundCornerRadius = -1;
    public String readyScreenSubtextAttributedString;
    public int readyScreenSubtextTextSize = -1;
    public int retryScreenImageBorderColor;
    public int retryScreenImageBorderWidth = -1;
    public int retryScreenImageCornerRadius = -1;
    public int retryScreenOvalStrokeColor;
    public int retryScreenSlideshowInterval = 1500;
    public boolean enableRetryScreenSlideshowShuffle;
}
