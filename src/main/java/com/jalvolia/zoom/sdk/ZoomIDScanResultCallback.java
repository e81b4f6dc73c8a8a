package com.jalvolia.zoom.sdk;

/**
 * The answer of a {@link ZoomIDScanProcessor} to the waiting session.
 */
public interface ZoomIDScanResultCallback {
    void succeed();

    void retry(ZoomIDScanRetryMode retryMode);

    void retry(ZoomIDScanRetryMode retryMode, String message);

    void cancel();

    void uploadProgress(float progress);

    void uploadMessageOverride(String message);
}
