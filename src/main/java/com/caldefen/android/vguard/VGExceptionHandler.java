package com.caldefen.android.vguard;

/**
 * Receives the errors of the security engine: the host Context when it implements this, else the
 * handler set on the VGuardFactory.Builder.
 */
public interface VGExceptionHandler {
    /**
     * Takes any Exception, not only VGException.
     */
    void handleException(Exception e);
}
