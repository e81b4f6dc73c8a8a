/*
 * A generic contract: process request data, then report a typed response or error through the
 * callback.
 */
package com.quamera.nofsdk.util;

import com.zalnovex.nets.hcesdk.callback.StatusCallback;

public interface RequestHandler <RequestDataType,ResponseType,ErrorType>{
    void handle(RequestDataType data, StatusCallback<ResponseType,ErrorType> callback);
}
