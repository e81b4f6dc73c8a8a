package com.jalvolia.zoom.sdk;

/** The kind of session being performed. */
enum ZoomSessionType {
    /**
     * Package-private, so only code in this package can name a session type.
     */
    ENROLL,
    AUTHENTICATE,
    VERIFY
}
