package com.zalnovex.nets.hcesdk.callback;

/**
 * Result of an SDK task: exactly one of the two methods is called.
 */
public interface StatusCallback<S, F> {
    /**
     * S is the success result type; F is the type passed on failure.
     */
    void success(S s);

    void failure(F f);
}
