/*
 * Stores one key/value entry through DatabaseHandler.insertEntry, passing the sync flag through
 * unchanged. It then counts down the worker's readyLatch if one is set and shuts the worker's
 * executor down; each instance carries exactly one write.
 */
package com.caldefen.android;

import com.caldefen.android.internal.vguard.cache.DatabaseHandler;

import java.util.concurrent.CountDownLatch;

public final class DatabaseWriteTask implements Runnable {

    public SerialWorker worker;

    public DatabaseHandler handler;

    public String key;

    /**
     * Passed as-is to insertEntry, which decides what it does.
     */
    public boolean sync;

    public String value;

    public DatabaseWriteTask(DatabaseHandler handler, String key, String value, boolean sync, SerialWorker serialWorker) {
        this.handler = handler;
        this.key = key;
        this.value = value;
        this.sync = sync;
        this.worker = serialWorker;
    }

    @Override
    public final void run() {
        DatabaseHandler.insertEntry(this.handler, this.key, this.value, this.sync);
        CountDownLatch latch = this.worker.readyLatch;
        if (latch != null) {
            latch.countDown();
        }
        this.worker.shutdownExecutor();
    }
}
