package com.zalnovex.nets.hcesdk.exception;

/**
 * Carries no message, so callers match on the type.
 */
public class NoActiveCardException extends Exception {

    public NoActiveCardException() {
        super();
    }
}
