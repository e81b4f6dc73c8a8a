package com.jalvolia.zoom.sdk;

/**
 * An enum representing the result of the ZoomVerification.
 *
 * <code>USER_PROCESSED_SUCCESSFULLY</code> just means there was either a match or enrollment.
 *
 * <code>USER_NOT_PROCESSED</code> means there was no match or enrollment.
 *
 * <code>USER_CANCELLED</code> will occur at any point in the flow where the user cancelled explicitly.
 *
 * <code>CAMERA_PERMISSION_DENIED</code> occurs when the user denies camera access incase needed in previous flow.
 */
public enum ZoomVerificationStatus {
    APP_TOKEN_NOT_VALID("Validation of the app token (supplied in ZoomSDK.initialize) did not succeed"),
    NETWORKING_MISSING_IN_DEV_MODE("Verification cancelled because a network connection is required in development mode."),
    OFFLINE_SESSIONS_EXCEEDED("Verification cancelled because too many sessions have occurred since the app token was last validated."),
    USER_CANCELLED("User cancelled before completing verification"),
    /**
     * Same description as USER_CANCELLED; tell them apart by the constant, not by its text.
     */
    USER_CANCELLED_VIA_HARDWARE_BUTTON("User cancelled before completing verification"),
    USER_PROCESSED_SUCCESSFULLY("User was successfully processed"),
    USER_NOT_PROCESSED("User was not processed successfully"),
    CAMERA_PERMISSION_DENIED("Camera is required but access prevented by user settings"),
    ENCRYPTION_KEY_INVALID("Verification cancelled because encryption key invalid"),
    VERIFICATION_TIMED_OUT("Verification cancelled due to time out."),
    FAILED_DUE_TO_OS_CONTEXT_SWITCH("Verification cancelled for security because OS context switch occurred during verification"),
    FAILED_DUE_TO_CAMERA_ERROR("Verification failed because of an unexpected camera error"),
    FAILED_DUE_TO_INTERNAL_ERROR("Verification failed because of an unhandled internal error"),
    FAILED_DUE_TO_LANDSCAPE_MODE("Verification cancelled because device is in landscape mode"),
    FAILED_DUE_TO_REVERSE_PORTRAIT_MODE("Verification cancelled because device is in reverse portrait mode");

    /**
     * Returned by toString; two cancel constants share the same text, so do not parse toString
     * back into a status.
     */
    private final String description;

    ZoomVerificationStatus(String description) {
        this.description = description;
    }

    /**
     * Overrides toString with the description, so logs show prose; use name() for a stable
     * identifier.
     */
    @Override
    public final String toString() {
        return description;
    }
}
