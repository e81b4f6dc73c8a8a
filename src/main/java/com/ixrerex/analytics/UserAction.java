package com.ixrerex.analytics;

/**
 * Actions recorded by userAction events together with a Screen.
 */
public enum UserAction {
    ACCEPT,
    BACK,
    CANCEL,
    CLOSE,
    CONTINUE,
    ORIENTATION_CHANGED,
    RETRY
}
