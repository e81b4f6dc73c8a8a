/*
 * Posted when NofService.isVkeyInitialized() is false: clears the in-progress flag, then fails
 * with "200051" if any permission is missing, else "9980".
 */
package com.quamera.nofsdk.request;

public class PermissionErrorTask implements Runnable {
    private final PreDeregistrationCheck preCheck;

    public PermissionErrorTask(PreDeregistrationCheck preCheck) {
        this.preCheck = preCheck;
    }

    @Override
    public void run() {
        preCheck.deregistration.inProgress.set(false);
        if (VGuardService.getMissingPermissions().size() > 0) {
            preCheck.callback.failure("200051");
        } else {
            preCheck.callback.failure("9980");
        }
    }
}
