/*
 * Handles uncaught exceptions by first handing a built error report to the web service for saving,
 * then logging the exception message, and then passing the same thread and throwable to the
 * handler that was the default when this object was created. The previous handler runs last, so
 * the report and log entry are written while the failing thread is still in this handler.
 */
package com.caldefen.android;

import android.content.Context;

import com.caldefen.android.internal.vguard.webservice.VTrackWebService;

public final class CrashReporter implements Thread.UncaughtExceptionHandler {

    public static final byte[] lookupBytes = new byte[] { 37, -66, 11, -84, -5,
            -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5,
            -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5,
            -5, -5, -20, -44, 77, -18, 6, -6, -2, -3, -76, -5, -5, -5, -5, -5,
            -5, -5, -5, 8, -31, 30, 25, 15, -7, -19, -74, 8, -5, -5, -5, -5,
            -5, -5, -5, -5, 15, 5, -18, -9, -2, -47, -31, -7, 25, -22, -3, 3,
            -25, 9, -8, -20, 13, 8, -1, -18, -11, -3 };
    public Context context;
    public VTrackWebService webService;
    // The handler this one replaces, which ends the process as before.
    public Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

    public CrashReporter(VTrackWebService webService, Context context) {
        this.webService = webService;
        this.context = context;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // Runs on the failing thread, and if this call or the log call throws, the previous
        // handler is not reached.
        webService.saveStacktrace(ErrorReport.buildErrorReport(e).toString(),
                context);

        // write error message to local storage
        AppConfig.databaseHandler.insertLog(AppConfig.tag, e.getMessage(), true);
        // With no previous default handler, nothing further is called after the report and log
        // entry.
        if (previous != null) {
            previous.uncaughtException(t, e);
        }
    }

    /**
     * Builds a string of 35 - substractor characters: the first is base + 45, and each later one
     * adds lookupBytes[k] + 5 for successive k starting at seedValue + 5. For example, substractor
     * 33 gives base + 45 followed by base + 50 + lookupBytes[seedValue + 5]. Unlike the other
     * decode methods, the result is not interned.
     */
    public static String decode(final int seedValue, final int base, final int substractor) {
        int seedUpdater = seedValue + 4;
        byte[] result = new byte[35 - substractor];

        int i = base + 45;
        int j = 0;
        while (true) {
            seedUpdater++;
            result[j] = (byte) i;
            if (j == result.length - 1) {
                return new String(result, 0);
            }
            j++;
            i = i + lookupBytes[seedUpdater] + 5;
        }
    }

}
