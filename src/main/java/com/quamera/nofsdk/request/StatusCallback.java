package com.quamera.nofsdk.request;

/**
 * Result of a request: exactly one of the two methods is called.
 */
public interface StatusCallback<S, F> {
    /**
     * S is the success value, F the failure value.
     */
    void success(S s);

    void failure(F f);
}
