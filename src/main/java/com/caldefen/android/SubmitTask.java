/*
 * Queues a location event when run: it builds a LocationEvent from the monitor's context, the
 * constant 5 and AppConfig values, then hands it to EventLogger.
 */
package com.caldefen.android;

public final class SubmitTask implements Runnable {

    public GeofenceMonitor client;

    public SubmitTask(GeofenceMonitor webMonitorClient) {
        this.client = webMonitorClient;
    }

    @Override
    public final void run() {
        // The AppConfig values are read when run executes, not when the task is built.
        LocationEvent request = new LocationEvent(GeofenceMonitor.getContext(this.client), 5, AppConfig.vguardVersion, AppConfig.cipherText, AppConfig.cacheDirectory);
        EventLogger.getInstance();
        EventLogger.enqueue(request);
    }
}
