package com.ixrerex.sdk.custom;

/**
 * Thrown by a custom-UI controller that is called in a state it cannot serve (destroyed, another
 * part running, consent missing).
 */
public class SDKNotConfiguredException extends Exception {

    /**
     * The message is the only detail. The exception is checked, so callers must handle it.
     */
    public SDKNotConfiguredException(String message) {
        super(message);
    }
}
