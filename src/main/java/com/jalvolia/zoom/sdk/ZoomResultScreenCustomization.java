package com.jalvolia.zoom.sdk;

import android.graphics.Typeface;

public final class ZoomResultScreenCustomization {
    public int backgroundColors;
    public int foregroundColor;
    public int activityIndicatorColor;
    public int customActivityIndicatorRotationInterval;
    public int resultAnimationBackgroundColor;
    public int resultAnimationForegroundColor;
    public int resultAnimationSuccessBackgroundImage;
    /**
     * Off by default; the track and fill colors below belong to this bar.
     */
    public boolean showUploadProgressBar;
    public int uploadProgressTrackColor;
    public int uploadProgressFillColor;
    public int resultAnimationUnsuccessBackgroundImage;
    // drawable resources that replace the SDK's activity indicator and result animations (0 keeps them)
    public int customActivityIndicatorImage;
    public int customActivityIndicatorAnimation;
    public int customResultAnimationSuccess;
    public int customResultAnimationUnsuccess;
    public int customStaticResultAnimationSuccess;
    public int customStaticResultAnimationUnsuccess;
    public Typeface messageFont;
    /**
     * The message size defaults to 20, and the animation scale of 1.0 keeps the animation at its
     * own size.
     */
    public int messageTextSize = 20;
    public float animationRelativeScale = 1.0f;
    public float messageTextSpacing;
}
