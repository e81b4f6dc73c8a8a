package com.ixrerex.analytics;

/**
 * The screens that pageView and userAction events name.
 */
public enum Screen {
    ERROR,
    HELP,
    SCAN,
    SUBMISSION,
    ANALYZE
}
