package com.jalvolia.zoom.sdk;

/**
 * Which audit trail images a session keeps.
 */
public enum ZoomAuditTrailType {
    FULL_RESOLUTION
}
