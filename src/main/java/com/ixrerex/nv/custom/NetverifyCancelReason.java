package com.ixrerex.nv.custom;

/**
 * Why a part of a custom-UI scan ended without a result.
 */
public enum NetverifyCancelReason {
    ERROR_GENERIC,
    USER_CANCEL,
    /**
     * Kept apart from USER_CANCEL so the integrator can tell a back step from a cancel.
     */
    USER_BACK
}
