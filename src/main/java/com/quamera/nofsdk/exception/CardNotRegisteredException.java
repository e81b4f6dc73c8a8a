package com.quamera.nofsdk.exception;

/**
 * Checked exception carrying only a message string.
 */
public class CardNotRegisteredException extends Exception {

    /**
     * The message is kept as given; no cause is attached.
     */
    public CardNotRegisteredException(String message) {
        super(message);
    }
}
