package com.ixrerex.sdk.exception;

/**
 * A kind of error that an SDK reports: a domain letter and a code that make the error code, a
 * message and whether a retry may help.
 */
public interface IxrerexErrorCase {
    char getDomain();

    int getCode();

    /**
     * A string resource id, resolved with Context.getString.
     */
    int getMessage();

    boolean isRetryable();
}
