package com.zalnovex.netspay.exception;

/**
 * The host asked for an update of the app (response code "96"); payments stop until then.
 */
public class ForceUpdateException extends Exception {

    /**
     * Carries no message or cause; the type alone signals the forced update.
     */
    public ForceUpdateException() {
        super();
    }
}
