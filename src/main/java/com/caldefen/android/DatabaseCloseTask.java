/*
 * Closes the database through DatabaseHandler.closeDatabase, then counts down the worker's
 * readyLatch if one is set and asks the worker to shut down its executor.
 */
package com.caldefen.android;

import com.caldefen.android.internal.vguard.cache.DatabaseHandler;

import java.util.concurrent.CountDownLatch;

public final class DatabaseCloseTask implements Runnable {

    public SerialWorker worker;

    public DatabaseHandler handler;

    public DatabaseCloseTask(DatabaseHandler databaseHandler, SerialWorker serialWorker) {
        this.handler = databaseHandler;
        this.worker = serialWorker;
    }

    @Override
    public final void run() {
        DatabaseHandler.closeDatabase(this.handler);
        CountDownLatch latch = this.worker.readyLatch;
        // The latch may be unset; in that case the count-down is skipped, but the executor
        // shutdown still follows.
        if (latch != null) {
            latch.countDown();
        }
        this.worker.shutdownExecutor();
    }
}
