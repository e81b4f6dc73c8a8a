package com.ixrerex.core.exceptions;

/**
 * Thrown when the device does not meet the requirements of an SDK.
 */
public class PlatformNotSupportedException extends Exception {

    public PlatformNotSupportedException(String message) {
        super(message);
    }
}
