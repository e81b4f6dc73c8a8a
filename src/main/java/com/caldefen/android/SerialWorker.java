package com.caldefen.android;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SerialWorker {

    public static final byte[] encodedBytes = {56, -106, -102, -90, 19, -19, -2, 18, -1, -5, 3, -31, 18, 13, 4, -13, -6, 2, -69, 83, -11, 13, -1, -16, 11, 8, -9, -78, 19, -19, -2, 18, -1, -5, 3, -31, 18, 13, 4, -13, -6, 2, -69, 71, 8, 5, -84, 83, -11, 13, -1, -16, 11, 8, -9};
    public static String TAG = "bk";
    public ExecutorService executor = Executors.newSingleThreadExecutor();
    public CountDownLatch readyLatch = new CountDownLatch(1);

    public final void signalReady() {
        if (readyLatch != null) {
            readyLatch.countDown();
        }

        shutdownExecutor();
    }

    public void shutdownExecutor() {
        if (executor != null) {
            int var = encodedBytes[8];
            decodeString(var + 1, var + 1, -encodedBytes[8]).intern();

            executor.shutdown();
            executor = null;
        }
    }

    public final void executeTask(Runnable task) {
        if (executor != null) {

            if (executor.isShutdown() || executor.isTerminated()) {
                executor = Executors.newSingleThreadExecutor();
                int var = encodedBytes[8];
                AppConfig.databaseHandler.log(TAG, decodeString(var + 1, -var, -var - 1).intern(), false);
            }
            executor.execute(task);
        }
    }

    public static String decodeString(int k, int length, int offset) {
        byte[] decodedBytes = new byte[25 + length * 3];
        int index = 27 - offset * 24;
        k = k * 4 + 101;
        int last = decodedBytes.length - 1;
        for (int decodedBytesSize = 0; true; decodedBytesSize++) {
            decodedBytes[decodedBytesSize] = (byte) k;
            index++;
            if (decodedBytesSize == last) {
                return new String(decodedBytes, 0);
            }
            k += encodedBytes[index];
        }
    }
}
