package com.caldefen.android.vguard;

/**
 * An error of the security engine, reported to the host's VGExceptionHandler.
 */
public class VGException extends Exception {
    public VGException(String message) {
        super(message);
    }

    /**
     * The message becomes the cause's toString(), as Exception(Throwable) sets it.
     */
    public VGException(Throwable cause) {
        super(cause);
    }

    public VGException(String message, Throwable cause) {
        super(message, cause);
    }
}
