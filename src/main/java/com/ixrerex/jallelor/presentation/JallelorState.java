package com.ixrerex.jallelor.presentation;

/**
 * The steps of a JalleLor face scan.
 */
public enum JallelorState {
    /**
     * Ordinals follow this declaration order, so inserting a value shifts every value after it.
     */
    UPFRONT_HELP,
    INITIALIZING,
    RUNNING,
    PROGRESS,
    RETRY_HELP,
    TOKEN_REQUEST,
    VALIDATE,
    ADD_PART
}
