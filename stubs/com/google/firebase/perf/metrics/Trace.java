// Stand-in for com.google.firebase:firebase-perf (not served here): a named trace that measures the time
// between start() and stop() and writes it to the log.
package com.google.firebase.perf.metrics;

import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.NonNull;

public class Trace {
    private static final String TAG = "FirebasePerformance";
    private final String name;
    private long startTime = -1;

    public Trace(@NonNull String name) {
        this.name = name;
    }

    public void start() {
        startTime = SystemClock.elapsedRealtime();
    }

    public void stop() {
        if (startTime < 0) {
            Log.w(TAG, "Trace '" + name + "' stopped before it was started");
            return;
        }
        Log.d(TAG, "Trace '" + name + "' took " + (SystemClock.elapsedRealtime() - startTime) + " ms");
        startTime = -1;
    }
}
