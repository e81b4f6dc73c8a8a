package com.quamera.nofsdk.request;

/**
 * Reports the error recorded by the security scan and pauses VGuard.
 */
public class ErrorDetectedRunnable implements Runnable {
    private final SecurityCheckTask securityCheckTask;

    public ErrorDetectedRunnable(SecurityCheckTask securityCheckTask) {
        this.securityCheckTask = securityCheckTask;
    }

    @Override
    public void run() {
        // Reports the scan's recorded error string, not a threat, then pauses VGuard after the
        // callback.
        securityCheckTask.callback.failure(securityCheckTask.cfaBase.getApplicationError());
        VGuardService.onActivityPaused();
    }
}
