/*
 * Posted when an application error was recorded: clears the deregistration's in-progress flag,
 * then fails the caller with getApplicationError().
 */
package com.quamera.nofsdk.request;

public class ApplicationErrorTask implements Runnable {

    private final PreDeregistrationCheck preCheck;

    public ApplicationErrorTask(PreDeregistrationCheck preCheck) {
        this.preCheck = preCheck;
    }

    @Override
    public void run() {
        preCheck.deregistration.inProgress.set(false);
        preCheck.callback.failure(preCheck.deregistration.getApplicationError());
    }
}
