package com.zalnovex.nets.hcesdk.exception;

/**
 * Carries no message or cause; callers catch it by type.
 */
public class SecureServiceProviderNotInitializedException extends Exception {

    public SecureServiceProviderNotInitializedException() {
        super();
    }
}
