package com.quamera.nofsdk.exception;

/**
 * Checked exception carrying only a message string.
 */
public class ServiceNotInitializedException extends Exception {

    /**
     * Callers name the call that found the service uninitialized in the message.
     */
    public ServiceNotInitializedException(String message) {
        super(message);
    }
}
