package com.ixrerex.core.network;

import android.content.Context;

import com.ixrerex.core.mvp.model.Subscriber;

import java.nio.charset.StandardCharsets;

/**
 * A backend call with a JSON request.
 */
public abstract class SimpleApiCall<T> extends ApiCall<T> {

    public SimpleApiCall(Context context, DynamicProvider dynamicProvider, Subscriber<T> subscriber) {
        super(context, dynamicProvider, subscriber);
    }

    public abstract String getRequest() throws Exception;

    @Override
    public String getContentType() {
        return "application/json";
    }

    @Override
    public byte[] getBody() throws Exception {
        return getRequest().getBytes(StandardCharsets.UTF_8);
    }
}
