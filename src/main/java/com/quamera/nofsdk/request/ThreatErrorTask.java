/*
 * Posted on a threat that requires quitting: clears the in-progress flag, fails the caller with
 * getThreatErrorString(), then calls VGuardService.onActivityPaused().
 */
package com.quamera.nofsdk.request;

public class ThreatErrorTask implements Runnable {

    private final PreDeregistrationCheck preCheck;

    public ThreatErrorTask(PreDeregistrationCheck preCheck) {
        this.preCheck = preCheck;
    }

    @Override
    public void run() {
        preCheck.deregistration.inProgress.set(false);
        preCheck.callback.failure(preCheck.deregistration.getThreatErrorString());
        VGuardService.onActivityPaused();
    }
}
