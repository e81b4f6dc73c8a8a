package com.jalvolia.zoom.sdk;

public final class ZoomOverlayCustomization {
    public int backgroundColor;
    public boolean showBrandingImage = true;
    public int brandingImage;
}
