package com.jalvolia.zoom.sdk;

/**
 * Which side of the ID the user captures again.
 */
public enum ZoomIDScanRetryMode {
    FRONT,
    BACK,
    FRONT_AND_BACK
}
