/*
 * Adapts the untyped hcesdk callback to Deregistration.onResult: each result is cast to String, so
 * a non-String object throws ClassCastException, and success maps to true, failure to false.
 */
package com.quamera.nofsdk.request;

import com.zalnovex.nets.hcesdk.callback.StatusCallback;

public class DeregistrationResultCallback implements StatusCallback {
    private final DeregistrationTask task;

    DeregistrationResultCallback(DeregistrationTask task){
        this.task = task;
    }

    @Override
    public void failure(Object o) {
        String data = (String) o;
        task.preCheck.deregistration.onResult(false, data);
    }

    @Override
    public void success(Object o) {
        String data = (String) o;
        task.preCheck.deregistration.onResult(true, data);
    }
}
