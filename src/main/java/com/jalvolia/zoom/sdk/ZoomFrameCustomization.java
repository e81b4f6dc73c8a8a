package com.jalvolia.zoom.sdk;

public final class ZoomFrameCustomization {
    public int backgroundColor;
    public int cornerRadius = -1;
    public int borderWidth = -1;
    public int elevation;
}
