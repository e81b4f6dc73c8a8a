package com.zalnovex.netspay.api;

import java.util.List;

/**
 * Result of a wallet service call.
 */
public interface ServiceCallback {
    /**
     * The list is unparameterized, so callers cast its elements to the type the call yields.
     */
    void onServiceSuccess(List<?> result);

    void onServiceFailure(String errorCode, String errorMessage);
}
