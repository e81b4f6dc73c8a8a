package com.ixrerex.core.enums;

/**
 * The data center that a scan is processed in; it selects the backend that the SDK talks to.
 */
public enum IxrerexDataCenter {
    US,
    EU,
    SG
}
