package com.ixrerex.core.mvp.model;

/**
 * Receives the result or the error of an asynchronous call.
 */
public interface Subscriber<T> {
    void onResult(T result);

    void onError(Throwable t);
}
