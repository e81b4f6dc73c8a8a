package com.jalvolia.zoom.sdk;

/**
 * The answer of a {@link ZoomFaceMapProcessor} to the waiting session.
 */
public interface ZoomFaceMapResultCallback {
    void succeed();

    // the FaceMap is accepted and the session goes on to the given ID Scan step
    void succeed(ZoomIDScanNextStep nextStep);

    void retry();

    void cancel();

    void uploadProgress(float progress);

    void uploadMessageOverride(String message);
}
