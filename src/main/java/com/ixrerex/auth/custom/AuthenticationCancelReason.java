package com.ixrerex.auth.custom;

/**
 * This enum represents the reason why the workflow was canceled
 */
public enum AuthenticationCancelReason {

    /**
     * An unexpected error occurred.
     */
    ERROR_GENERIC,

    /**
     * An unexpected camera angle has been detected.
     */
    ERROR_BAD_ANGLE,

    /**
     * The lighting is too bad for the scan.
     */
    ERROR_BAD_LIGHTNING,

    /**
     * User closed the Authentication screen.
     */
    USER_CANCEL,

    /**
     * User clicked the back button.
     */
    USER_BACK,

    /**
     * Authentication is not available.
     */
    NOT_AVAILABLE

}
