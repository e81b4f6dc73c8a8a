package com.ixrerex.commons.remote.exception;

/**
 * Thrown when a backend answers with a status code other than the expected one.
 */
public class UnexpectedResponseException extends Exception {

    private final int statusCode;

    public UnexpectedResponseException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
