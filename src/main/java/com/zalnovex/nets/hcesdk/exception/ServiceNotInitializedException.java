package com.zalnovex.nets.hcesdk.exception;

/**
 * With the no-argument form, getMessage returns null.
 */
public class ServiceNotInitializedException extends Exception {

    public ServiceNotInitializedException() {
        super();
    }

    public ServiceNotInitializedException(String message) {
        super(message);
    }
}
