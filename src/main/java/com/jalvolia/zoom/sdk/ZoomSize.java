package com.jalvolia.zoom.sdk;

/**
 * A width and height in dp.
 */
public final class ZoomSize {
    public int width;
    public int height;

    /**
     * Stores both values as given; no range or sign check.
     */
    public ZoomSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
