/*
 * Starts the request's transaction once key replenishment reports, whether it succeeded or failed.
 */
package com.quamera.nofsdk.request;

import com.quamera.nofsdk.util.Logger;

public class HousekeepingCallback implements com.zalnovex.nets.hcesdk.callback.StatusCallback {
    public final CardCheckRunnable cardCheckRunnable;

    public HousekeepingCallback(CardCheckRunnable cardCheckRunnable) {
        this.cardCheckRunnable = cardCheckRunnable;
    }

    @Override
    public void failure(Object param) {
        Logger.debug(CFABase.TAG, "failed housekeeping");
        cardCheckRunnable.securityCheckTask.cfaBase.performTransaction();
    }

    @Override
    public void success(Object param) {
        Logger.debug(CFABase.TAG, "success housekeeping");
        cardCheckRunnable.securityCheckTask.cfaBase.performTransaction();

    }
}
