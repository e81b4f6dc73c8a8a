package com.caldefen.android;

/**
 * Tries the engine start again after the worker refused it.
 */
public final class RetryTask implements Runnable {
    public final PermissionHandler2 handler;

    public RetryTask(PermissionHandler2 handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        // Retried with no response or permission, since only the handler's builder and context are
        // used.
        new SerialWorker().executeTask(new PermissionTask(handler, null, null));
    }
}
