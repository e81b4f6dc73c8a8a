package com.jalvolia.zoom.sdk;

/**
 * sizeRatio also scales the face oval in BaseOverlayView. For example, 0.8 makes it 52% of the
 * view width (0.65 x 0.8).
 */
public final class ZoomFrameCustomization {
    public int backgroundColor;
    public int cornerRadius = -1;
    public int borderWidth = -1;
    public int elevation;
    public int borderColor;
    public int topMargin = -1;
    // share of the screen width that the frame takes
    public float sizeRatio = 1.0f;
}
