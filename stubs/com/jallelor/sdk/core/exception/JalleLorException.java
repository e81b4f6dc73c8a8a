// Stand-in for the JalleLor face liveness SDK (vendor binary, not available here).
package com.jallelor.sdk.core.exception;

/**
 * An error of a JalleLor session with its reason.
 */
public class JalleLorException extends Exception {

    public enum Reason {
        DEVICE_NOT_SUPPORTED,
        CAMERA_UNAVAILABLE,
        NETWORK_ERROR,
        INVALID_TOKEN,
        INTERNAL_ERROR
    }

    private final Reason reason;

    public JalleLorException(Reason reason, String message) {
        super(message);
        this.reason = reason;
    }

    public Reason getReason() {
        return reason;
    }
}
