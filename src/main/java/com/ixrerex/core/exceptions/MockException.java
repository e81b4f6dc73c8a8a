package com.ixrerex.core.exceptions;

/**
 * Thrown by a test hook of {@link com.ixrerex.core.network.ErrorMock}; its message names the result
 * that replaces the real one.
 */
public class MockException extends Exception {

    public MockException(String message) {
        super(message);
    }
}
