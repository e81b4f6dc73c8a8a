package com.ixrerex.analytics;

/**
 * How an SDK instance came and went, as its lifecycle events record it.
 */
public enum DismissType {
    /**
     * The event that records that an instance was made.
     */
    INSTANCE_CREATED,
    FINISHED,
    CANCELLED
}
