package com.jalvolia.zoom.sdk;

/**
 * Contains all statuses for face expression processing results.
 */

enum ExpressionStatus {
    /**
     * The application is currently processing a frame.
     */
    PROCESSING,

    /**
     * The application does not see a face in the current frame.
     */
    NO_FACE_DETECTED,

    /**
     * The user is currently making a neutral face.
     */
    NEUTRAL,

    /**
     * The user is currently smiling.
     */
    SMILING,
}
