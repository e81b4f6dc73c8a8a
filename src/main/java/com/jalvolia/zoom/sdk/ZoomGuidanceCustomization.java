package com.jalvolia.zoom.sdk;

import android.graphics.Typeface;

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
    /**
     * -1 here and in the sizes below marks an unset value, while colors and images start at 0.
     */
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
    public int readyScreenHeaderTextColor;
    public int readyScreenSubtextTextColor;
    public int retryScreenHeaderTextColor;
    public int retryScreenSubtextTextColor;
    public int retryScreenIdealZoomImage;
    /**
     * Starts as an empty array, not null, so it can be iterated without a null check.
     */
    public int[] retryScreenSlideshowImages = new int[0];
    /**
     * Per ImageOverrides, a nonzero imageOverrides.cameraPermissionsScreenImage takes this one's
     * place.
     */
    public int cameraPermissionsScreenImage;
    public float buttonRelativeWidth = -1;
    public Typeface buttonFont;
    public int buttonTextSize = 18;
    public float buttonTextSpacing;
    public Typeface headerFont;
    public int headerTextSize = 24;
    public float headerTextSpacing;
    public Typeface subtextFont;
    public int subtextTextSize = 16;
    public float subtextTextSpacing;
    /**
     * Each customization gets its own ImageOverrides, never one that is shared.
     */
    public ImageOverrides imageOverrides = new ImageOverrides();

    /**
     * Images that take the place of the guidance images (0 keeps the other setting).
     */
    public static final class ImageOverrides {
        public int idealZoomImage;
        public int cameraPermissionsScreenImage;
    }
}
