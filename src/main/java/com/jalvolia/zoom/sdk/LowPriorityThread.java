/*
 * Runs one task after dropping its thread to the minimum Java priority and to Android's lowest
 * scheduling priority, 19.
 */
package com.jalvolia.zoom.sdk;

final class LowPriorityThread extends Thread {
    private Runnable task;

    LowPriorityThread(Runnable runnable) {
        this.task = runnable;
    }

    @Override
    public final void run() {
        setPriority(1);
        android.os.Process.setThreadPriority(19);
        this.task.run();
    }
}
