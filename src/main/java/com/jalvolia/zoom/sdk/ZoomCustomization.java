package com.jalvolia.zoom.sdk;

import java.util.HashMap;

/**
 * The look of a ZoOm session. The override keys unlock optional features by their key and code.
 */
public final class ZoomCustomization {

    /**
     * Static, so it is shared by every customization; the low-light customization cannot hold its
     * own value.
     */
    public static int activityThemeId;
    // replaces the result screen's success message when set
    public static String overrideResultScreenSuccessMessage;

    /**
     * The map passed in is kept, not copied. Later puts by the caller change this customization's
     * keys.
     */
    public final HashMap<String, String> overrideKeys;

    /**
     * Each part starts with its own defaults. The setters swap the whole part object and do not
     * check for null.
     */
    public ZoomResultScreenCustomization resultScreenCustomization = new ZoomResultScreenCustomization();
    public ZoomOverlayCustomization overlayCustomization = new ZoomOverlayCustomization();
    public ZoomOvalCustomization ovalCustomization = new ZoomOvalCustomization();
    public ZoomFrameCustomization frameCustomization = new ZoomFrameCustomization();
    public ZoomFeedbackCustomization feedbackCustomization = new ZoomFeedbackCustomization();
    public ZoomCancelButtonCustomization cancelButtonCustomization = new ZoomCancelButtonCustomization();
    public ZoomGuidanceCustomization guidanceCustomization = new ZoomGuidanceCustomization();
    public ZoomIDScanCustomization idScanCustomization = new ZoomIDScanCustomization();
    public ZoomImageCustomization imageCustomization = new ZoomImageCustomization();

    public boolean forceOpaqueBackground;
    public boolean forceOpaqueStroke;
    public boolean fullOpacityBackground;

    /**
     * Both styles start as NONE, and both resource IDs stay 0 until set.
     */
    public ZoomExitAnimationStyle exitAnimationSuccessCustom = ZoomExitAnimationStyle.NONE;
    public ZoomExitAnimationStyle exitAnimationUnsuccessCustom = ZoomExitAnimationStyle.NONE;
    public int exitAnimationSuccessResourceID;
    public int exitAnimationUnsuccessResourceID;

    public ZoomCustomization() {
        this(new HashMap<String, String>());
    }

    public ZoomCustomization(HashMap<String, String> overrideKeys) {
        this.overrideKeys = overrideKeys;
    }

    public void setResultScreenCustomization(ZoomResultScreenCustomization resultScreenCustomization) {
        this.resultScreenCustomization = resultScreenCustomization;
    }

    public void setOverlayCustomization(ZoomOverlayCustomization overlayCustomization) {
        this.overlayCustomization = overlayCustomization;
    }

    public ZoomOverlayCustomization getOverlayCustomization() {
        return overlayCustomization;
    }

    public void setOvalCustomization(ZoomOvalCustomization ovalCustomization) {
        this.ovalCustomization = ovalCustomization;
    }

    public void setFrameCustomization(ZoomFrameCustomization frameCustomization) {
        this.frameCustomization = frameCustomization;
    }

    public void setFeedbackCustomization(ZoomFeedbackCustomization feedbackCustomization) {
        this.feedbackCustomization = feedbackCustomization;
    }

    public void setCancelButtonCustomization(ZoomCancelButtonCustomization cancelButtonCustomization) {
        this.cancelButtonCustomization = cancelButtonCustomization;
    }

    public void setGuidanceCustomization(ZoomGuidanceCustomization guidanceCustomization) {
        this.guidanceCustomization = guidanceCustomization;
    }

    public void setExitAnimationSuccessCustom(ZoomExitAnimationStyle style) {
        exitAnimationSuccessCustom = style;
    }

    public void setExitAnimationUnsuccessCustom(ZoomExitAnimationStyle style) {
        exitAnimationUnsuccessCustom = style;
    }
}
