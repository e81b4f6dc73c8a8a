/*
 * Opens the database through DatabaseHandler.openDatabase, then counts down the worker's
 * readyLatch if one is set and calls shutdownExecutor. A thread blocked on that latch resumes only
 * after the open has returned.
 */
package com.caldefen.android;

import com.caldefen.android.internal.vguard.cache.DatabaseHandler;

import java.util.concurrent.CountDownLatch;

public final class DatabaseOpenTask implements Runnable {

    public SerialWorker worker;

    public DatabaseHandler handler;

    public DatabaseOpenTask(DatabaseHandler handler, SerialWorker serialWorker) {
        this.handler = handler;
        this.worker = serialWorker;
    }

    @Override
    public final void run() {
        DatabaseHandler.openDatabase(this.handler);
        CountDownLatch latch = this.worker.readyLatch;
        if (latch != null) {
            latch.countDown();
        }
        // Shutdown comes after the count-down, so waiters are released before the executor is
        // asked to stop.
        this.worker.shutdownExecutor();
    }
}
