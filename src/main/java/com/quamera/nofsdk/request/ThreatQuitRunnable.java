package com.quamera.nofsdk.request;

/**
 * Reports the threat found by the security scan and pauses VGuard.
 */
public class ThreatQuitRunnable implements Runnable {
    private final SecurityCheckTask securityCheckTask;

    public ThreatQuitRunnable(SecurityCheckTask securityCheckTask) {
        this.securityCheckTask = securityCheckTask;
    }

    @Override
    public void run() {
        // The failure text is the first threat's "class|name|info"; VGuard pauses after the
        // report.
        securityCheckTask.callback.failure(securityCheckTask.cfaBase.getThreatErrorString());
        VGuardService.onActivityPaused();
    }
}
