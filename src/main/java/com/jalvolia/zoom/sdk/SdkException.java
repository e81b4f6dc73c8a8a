/*
 * Checked exception for SDK failures. The single-Throwable constructor reuses the cause's message,
 * so that cause must not be null. isCausedByIllegalAccess checks only the direct cause.
 */
package com.jalvolia.zoom.sdk;

/**
 * Private class.
 */
final class SdkException extends Exception {

    SdkException(String message) {
        super(message);
    }

    SdkException(Throwable cause) {
        super(cause.getMessage(), cause);
    }

    SdkException(String message, Throwable cause) {
        super(message, cause);
    }

    final boolean isCausedByIllegalAccess() {
        return getCause() instanceof IllegalAccessException;
    }
}
