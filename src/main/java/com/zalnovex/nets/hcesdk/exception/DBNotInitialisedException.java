package com.zalnovex.nets.hcesdk.exception;

/**
 * Carries no message, so the type alone identifies the case.
 */
public class DBNotInitialisedException extends Exception {

    public DBNotInitialisedException() {
        super();
    }
}
