package com.jalvolia.zoom.sdk;

/**
 * What the frame processor looks for before the session proper starts.
 */
enum ProcessingStep {
    DETECTING_LIGHT_MODE,
    DETECTING_FACE_EXPRESSION,
    READY_TO_START_ZOOM_SESSION
}
