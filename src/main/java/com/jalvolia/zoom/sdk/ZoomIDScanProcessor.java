package com.jalvolia.zoom.sdk;

/**
 * Handles the result of an ID Scan while the session waits, and answers through the callback.
 */
public interface ZoomIDScanProcessor {
    void processZoomIDScanResultWhileZoomWaits(ZoomIDScanResult idScanResult, ZoomIDScanResultCallback idScanResultCallback);
}
