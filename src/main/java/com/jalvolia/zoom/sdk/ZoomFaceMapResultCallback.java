package com.jalvolia.zoom.sdk;

/**
 * The answer of a {@link ZoomFaceMapProcessor} to the waiting session.
 */
public interface ZoomFaceMapResultCallback {
    void succeed();

    void retry();

    void cancel();

    void uploadProgress(float progress);

    void uploadMessageOverride(String message);
}
