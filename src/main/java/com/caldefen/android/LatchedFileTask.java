/*
 * Runs SecureFileStore.syncFile on a SerialWorker thread and opens the worker's readyLatch for the
 * waiting caller. The caller creates the one-element errors array, and any exception from the run
 * is stored in it for the caller to read after the latch opens.
 */
package com.caldefen.android;

import com.caldefen.android.vguard.VGException;

public final class LatchedFileTask implements Runnable {
      public String fileName;
      public ResponseListener callback;
      public SecureFileStore store;
      public SerialWorker latch;
      public VGException[] errors;

      public LatchedFileTask(SecureFileStore store, String fileName, ResponseListener callback, SerialWorker latch, VGException[] errors) {
            this.store = store;
            this.fileName = fileName;
            this.callback = callback;
            this.latch = latch;
            this.errors = errors;
      }

      @Override
      public final void run() {
            try {
                  SecureFileStore.syncFile(this.store, fileName, callback);

                  // Release the caller waiting on the latch.
                  if (this.latch.readyLatch != null) {
                        this.latch.readyLatch.countDown();
                  }

                  this.latch.shutdownExecutor();
            } catch (Exception ex) {
                  // Slot 0 carries the failure back to the thread that built the array, because
                  // run cannot throw checked exceptions.
                  this.errors[0] = new VGException(ex);
            }
      }

}
