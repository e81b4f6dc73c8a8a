package com.caldefen.android.secure.net;

/**
 * Thrown when the platform has no digest of the requested algorithm.
 */
public class UnsupportedDigestAlgorithmException extends RuntimeException {
    /**
     * Unchecked, so callers need not declare it.
     */
    public UnsupportedDigestAlgorithmException(String message) {
        super(message);
    }
}
