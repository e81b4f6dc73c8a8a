package com.jalvolia.zoom.sdk;

public final class ZoomResultScreenCustomization {
    public int backgroundColors;
    public int foregroundColor;
    public int activityIndicatorColor;
    public int customActivityIndicatorRotationInterval;
    public int resultAnimationBackgroundColor;
    public int resultAnimationForegroundColor;
    public int resultAnimationSuccessBackgroundImage;
    public boolean showUploadProgressBar;
    public int uploadProgressTrackColor;
    public int uploadProgressFillColor;
}
