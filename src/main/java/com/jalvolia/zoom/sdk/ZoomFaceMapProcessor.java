package com.jalvolia.zoom.sdk;

/**
 * Processes the FaceMap of a session (e.g. uploads it) while the session screen waits, and answers
 * through the callback.
 */
public interface ZoomFaceMapProcessor {
    void processZoomSessionResultWhileZoomWaits(ZoomSessionResult zoomSessionResult, ZoomFaceMapResultCallback zoomFaceMapResultCallback);
}
