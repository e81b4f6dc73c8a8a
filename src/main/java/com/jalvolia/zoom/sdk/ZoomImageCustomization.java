package com.jalvolia.zoom.sdk;

/**
 * A custom image shown instead of the SDK's own (0 keeps the SDK's image).
 */
public final class ZoomImageCustomization {
    public int customImage;
}
