/*
 * Decides in execute whether the request goes on. A recorded error string posts
 * ErrorDetectedRunnable, and a threat that needToQuitSDKLoop accepts posts ThreatQuitRunnable,
 * both on the main thread. Otherwise the card check runs on a new background handler thread.
 */
package com.quamera.nofsdk.request;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.quamera.nofsdk.util.Action;
import com.quamera.nofsdk.util.Logger;

public class SecurityCheckTask implements Action {
    public final CFABase cfaBase;
    public final StatusCallback callback;

    public SecurityCheckTask(CFABase cfaBase, StatusCallback callback) {
        this.cfaBase = cfaBase;
        this.callback = callback;
    }

    @Override
    public void execute() {
        // Any non-empty error string takes priority over the threat checks.
        if (!"".equalsIgnoreCase(NofService.getErrorDetectedString())) {
            new Handler(Looper.getMainLooper()).post(new ErrorDetectedRunnable(this));

        } else {
            Logger.debug(CFABase.TAG, "=== NofService.getThreatClass(): " + NofService.getThreatClass());
            Logger.debug(CFABase.TAG, "=== NofService.getThreatName(): " + NofService.getThreatName());
            Logger.debug(CFABase.TAG, "=== NofService.getThreatInfo(): " + NofService.getThreatInfo());
            // A threat that needToQuitSDKLoop rejects is only logged, and the request continues.
            if (NofService.getThreatClass() != null && !"".equalsIgnoreCase(NofService.getThreatClass())) {
                Logger.debug(CFABase.TAG, "Check" + " Threat!");
                if (cfaBase.needToQuitSDKLoop(NofService.getThreatClassNameInfo())) {
                    new Handler(Looper.getMainLooper()).post(new ThreatQuitRunnable(this));
                    return;
                }
            }

            // A new HandlerThread per call keeps the card check and its blocking IP and location
            // waits off the caller's thread.
            HandlerThread handlerThread = new HandlerThread("handlerPinThread");
            handlerThread.start();
            final Handler handler = new Handler(handlerThread.getLooper());
            handler.post(new CardCheckRunnable(this));
        }
    }
}
