package com.quamera.nofsdk.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.quamera.nofsdk.request.NofService;
import com.quamera.nofsdk.request.SyncBase;
import com.quamera.nofsdk.request.VGuardService;

import java.util.Arrays;

/**
 * A class that handles SDK initialization function.
 */
public class SdkInitializer {
    /**
     * Initializes SDK by triggering VGuard scanning and then waiting for its response for 2 minutes
     * @param ctx Application context.
     * @param act Code to execute after initialization.
     */
    public void initialize(Context ctx, Action act){
        DebugLog.debugLog("com.quamera.nofsdk.o.i1", "><>< Initialize");

        // STAT is reset before the scan starts so the wait loop below sees 0 until VGuard reports
        // a result.
        SyncBase.STAT = 0;
        long startTime = System.currentTimeMillis();

        new Thread(() -> {
            Handler handler = new Handler(Looper.getMainLooper());
            // VGuard is initialized on the main looper while this worker thread polls for the
            // result.
            handler.post(() -> {
                SyncBase.isVGuardScanRun = true;
                VGuardService.initialize(ctx);
            });

            DebugLog.debugLog("com.quamera.nofsdk.o.i1", "><>< Initialize stat = " + SyncBase.STAT);
            // Polls every 100 ms until STAT changes or 120000 ms (2 minutes) pass since initialize
            // was called.
            while (SyncBase.STAT == 0 && System.currentTimeMillis() - startTime < 120000) {
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                DebugLog.debugLog("com.quamera.nofsdk.o.i1", "SyncBase STAT = " + SyncBase.STAT);
            }

            // A STAT still at 0 means a time-out; it is recorded as an error, but the action still
            // runs.
            if(SyncBase.STAT == 0) {
                NofService.setErrorDetected(Arrays.asList("Time Out"));
            }

            DebugLog.debugLog("com.quamera.nofsdk.o.i1", "><>< Initialize Response " + SyncBase.STAT);
            act.execute();
        }).start();
    }

    /**
     * Scans for previous VGuard Jobs, starting a scan only if none has run yet,
     * and waits for its response for up to 2 minutes.
     * @param runnable Code to execute after jobs are scanned.
     */
    public void scanPreviousJobs(SyncBase syncBase, Action runnable){
        DebugLog.debugLog("com.quamera.nofsdk.o.i1", "><>< Scan with PREV JOBS = " + SyncBase.isVGuardScanRun);
        long startTime = System.currentTimeMillis();

        new Thread(() -> {
            // A scan is started only if none has run; otherwise this waits on whatever STAT the
            // earlier scan left.
            if (!SyncBase.isVGuardScanRun) {
                SyncBase.STAT = 0;
                VGuardService.onActivityResumed(syncBase);
            }

            // An already nonzero STAT ends the wait at once.
            while(SyncBase.STAT == 0 && System.currentTimeMillis() - startTime < 120000) {
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                }
                DebugLog.debugLog("com.quamera.nofsdk.o.i1", "scan SyncBase STAT = " + SyncBase.STAT);
            }

            if(SyncBase.STAT == 0) {
                NofService.setErrorDetected(Arrays.asList("Time Out"));
            }

            DebugLog.debugLog("com.quamera.nofsdk.o.i1", "><>< Scan with PREV JOBS RESPONSE ");
            runnable.execute();
        }).start();
    }

}
