package com.jalvolia.zoom.sdk;

import android.graphics.Typeface;

/**
 * The look of the ID Scan screens (type selection, capture, review). -1 means the default size.
 */
public final class ZoomIDScanCustomization {
    public int selectionScreenBackgroundColors;
    public int selectionScreenForegroundColor;
    public int selectionScreenBrandingImage;
    public boolean showSelectionScreenBrandingImage = true;
    public int captureScreenBackgroundColor;
    public int captureScreenForegroundColor;
    public int captureScreenTextBackgroundColor;
    public int captureScreenTextBackgroundBorderColor;
    /**
     * -1 keeps the default width and radius, per the class comment; 0 would be a real zero.
     */
    public int captureScreenTextBackgroundBorderWidth = -1;
    public int captureScreenTextBackgroundCornerRadius = -1;
    public int captureScreenFocusMessageTextColor;
    public Typeface captureScreenFocusMessageFont;
    /**
     * Text sizes have concrete defaults instead of -1: 18, then 24 for headers and 16 for subtext,
     * as on the guidance screens.
     */
    public int captureScreenFocusMessageTextSize = 18;
    public float captureScreenFocusMessageTextSpacing;
    public int captureFrameStrokeColor;
    public int captureFrameStrokeWidth = -1;
    public int captureFrameCornerRadius = -1;
    public int reviewScreenForegroundColor;
    public int reviewScreenTextBackgroundColor;
    public int reviewScreenTextBackgroundBorderColor;
    public int reviewScreenTextBackgroundBorderWidth = -1;
    public int reviewScreenTextBackgroundCornerRadius = -1;
    public int buttonTextNormalColor;
    public int buttonTextHighlightColor;
    public int buttonBackgroundNormalColor;
    public int buttonBackgroundHighlightColor;
    public int buttonTextDisabledColor;
    public int buttonBackgroundDisabledColor;
    public int buttonBorderColor;
    public int buttonBorderWidth = -1;
    public int buttonCornerRadius = -1;
    /**
     * A relative width of -1 follows the same unset convention as the sizes.
     */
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
    public int activeTorchButtonImage;
    public int inactiveTorchButtonImage;
}
