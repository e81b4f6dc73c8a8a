package com.ixrerex.core.network;

import java.io.IOException;

/**
 * A call could not reach its backend.
 */
public class NetworkException extends IOException {

    public NetworkException(String message) {
        super(message);
    }
}
