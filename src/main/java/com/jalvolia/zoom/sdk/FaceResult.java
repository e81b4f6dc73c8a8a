package com.jalvolia.zoom.sdk;

/**
 * The liveness engine's processing state after a frame.
 */
enum FaceResult {
    PROCESSING_COMPLETE_STILL_COMPUTING,
    PROCESSING_COMPLETE_SUCCESS,
    PROCESSING_COMPLETE_FAILURE,
    PROCESSING_COMPLETE_TIMED_OUT,
    ZOOM_CLOSE,
    ZOOM_FAR
}
