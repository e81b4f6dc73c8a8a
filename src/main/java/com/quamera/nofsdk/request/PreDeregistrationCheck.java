/*
 * Runs the pre-checks for a deregistration in a fixed order: a recorded application error first,
 * then the Vkey initialization, then a threat that requires quitting. The first check that fails
 * posts its error task to the main looper and stops. If none fails, DeregistrationTask is posted
 * instead.
 */
package com.quamera.nofsdk.request;

import android.os.Handler;
import android.os.Looper;

import com.quamera.nofsdk.util.Action;
import com.quamera.nofsdk.util.Logger;

public class PreDeregistrationCheck implements Action {

    public final Deregistration deregistration;
    public final StatusCallback callback;

    public PreDeregistrationCheck(Deregistration deregistration, StatusCallback callback) {
        this.deregistration = deregistration;
        this.callback = callback;
    }

    @Override
    public void execute() {
        Logger.debug(Deregistration.class.getName(), "Deregistration");
        // A null error string also counts as an error, since equalsIgnoreCase returns false for
        // null.
        if (!"".equalsIgnoreCase(NofService.getErrorDetectedString())) {
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new ApplicationErrorTask(this));
            VGuardService.onActivityPaused();
            return;
        }
        if (!NofService.isVkeyInitialized()) {
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new PermissionErrorTask(this));
            return;
        }
        // The threat path applies only when a non-empty threat class is set and needToQuitSDKLoop
        // agrees.
        if (null != NofService.getThreatClass() &&
                !"".equalsIgnoreCase(NofService.getThreatClass()) &&
                this.deregistration.needToQuitSDKLoop(NofService.getThreatClassNameInfo())) {
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new ThreatErrorTask(this));
            return;
        }

        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new DeregistrationTask(this));
    }
}
