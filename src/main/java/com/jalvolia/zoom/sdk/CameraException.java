/*
 * Checked exception used by the camera-preview code; the cause-only form reuses the cause's
 * message as its own.
 */
package com.jalvolia.zoom.sdk;

final class CameraException extends Exception {
    CameraException(String message) {
        super(message);
    }

    CameraException(Throwable cause) {
        // A null cause throws NullPointerException here, because its message is read before the
        // superclass constructor runs.
        super(cause.getMessage(), cause);
    }

    CameraException(String message, Throwable cause) {
        super(message, cause);
    }
}
