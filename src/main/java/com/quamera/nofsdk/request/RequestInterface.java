package com.quamera.nofsdk.request;

import com.quamera.nofsdk.exception.CardNotRegisteredException;
import com.quamera.nofsdk.exception.ServiceNotInitializedException;

/**
 * A request that the caller starts with a callback that receives its result.
 */
public interface RequestInterface {
    /**
     * Raw StatusCallback: each request decides its own success and failure value types.
     */
    void invoke(StatusCallback callback) throws ServiceNotInitializedException, CardNotRegisteredException;
}
