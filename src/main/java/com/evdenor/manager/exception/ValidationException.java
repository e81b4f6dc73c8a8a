package com.evdenor.manager.exception;

/**
 * Thrown when a preference is declared with an empty key or label.
 */
public class ValidationException extends RuntimeException {
    /**
     * Unchecked, so callers need not declare or catch it.
     */
    public ValidationException(String message) {
        super(message);
    }
}
