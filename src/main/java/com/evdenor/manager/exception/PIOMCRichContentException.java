package com.evdenor.manager.exception;

/**
 * Thrown when rich content cannot be asked for at all (no message id, SDK not configured).
 */
public class PIOMCRichContentException extends RuntimeException {
    /**
     * Unchecked, so callers need not declare or catch it.
     */
    public PIOMCRichContentException(String message) {
        super(message);
    }
}
