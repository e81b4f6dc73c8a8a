package com.zalnovex.nets.hcesdk.exception;

/**
 * Carries no message, so the type alone is the signal.
 */
public class NoMoreTokenException extends Exception {

    public NoMoreTokenException() {
        super();
    }
}
