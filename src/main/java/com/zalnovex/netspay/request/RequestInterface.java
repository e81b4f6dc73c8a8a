package com.zalnovex.netspay.request;

import com.zalnovex.nets.hcesdk.callback.StatusCallback;
import com.zalnovex.nets.hcesdk.exception.ServiceNotInitializedException;
import com.zalnovex.netspay.exception.ForceUpdateException;

/**
 * A wallet request: invoke runs it and reports through the callback.
 */
public interface RequestInterface<T> {
    /**
     * T is the success result and failures arrive as a String. Besides the callback, invoke may
     * throw these two checked exceptions.
     */
    void invoke(StatusCallback<T, String> callback) throws ServiceNotInitializedException, ForceUpdateException;
}
