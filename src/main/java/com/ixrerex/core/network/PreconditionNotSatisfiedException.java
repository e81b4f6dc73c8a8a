package com.ixrerex.core.network;

/**
 * Thrown when a call is started without what it needs.
 */
public class PreconditionNotSatisfiedException extends IllegalStateException {

    public PreconditionNotSatisfiedException(String message) {
        super(message);
    }
}
