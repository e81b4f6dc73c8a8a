/*
 * Runs a threat scan on a background thread for an Android context and reports through a
 * ResultCallback. start records a flag in the shared database handler. Then, unless a scan has
 * already begun, it submits a ScanTask built from this scanner to a new single-thread executor.
 * The native checker, context, callback, both collectors and the pending JSON are reached through
 * static accessors, and each accessor reads or replaces one field of the scanner passed in. The
 * started and finished flags are volatile, so a write on one thread is seen by reads on another
 * without locking.
 */
package com.caldefen.android;

import android.content.Context;

import com.caldefen.android.internal.vguard.engine.NativeThreatsChecker;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONObject;

public final class ThreatScanner {
	/**
	 * Created once per scanner in the constructor and handed out by getNativeChecker.
	 */
	public final NativeThreatsChecker nativeChecker;
	public final Context           context;
	public ExecutorService executor;
	/**
	 * Guards start: while it is true, further calls submit nothing, until resetStarted sets it
	 * back to false.
	 */
	public volatile boolean     started;
	/**
	 * Read only by decodeString, so the table must cover every index decodeString reaches.
	 */
	public static final byte[] encodedData = {95, 6, -42, -64, -1, -7, -1, -2, -9, 3, -9, -73, 81, -18, -4, 11, -17, 44, -22, 15, -16, -33, 39, -9, 0, 3, -11, -18, -4, 11, -54, -28, 81, -18, -4, 11, -80, 65, -4, 11, -13, 0, 5, -2, -9, -3, -1, -21, 15, 0, -35, 14, -4, 11, 8, -34, 14, -4, 11, -42, 45, -3, -1, -5, -15, -36, 28, 11, -13, 0, 5, -2, -9, -3, -44, -28};
	public Future  scanFuture;
	public volatile boolean     finished;
	public SystemCheckCollector systemCheckCollector;
	public final ResultCallback resultCallback;
	public JSONObject           pendingJson;
	public ThreatCheckCollector threatCheckCollector;
	
	/**
	 * Flags start false; the two collectors and pending JSON stay null until set through the static
	 * accessors.
	 */
	public ThreatScanner(final Context context, final VGuardManager resultCallback) {
        this.context = context;
        // A VGuardManager is accepted as the result callback, so it must implement ResultCallback
        // for this assignment to compile.
        this.resultCallback = resultCallback;
        this.nativeChecker = new NativeThreatsChecker();
        this.started = false;
        this.finished = false;
	}

	/**
	 * Starts the scan on a single-thread executor unless it was already started
	 */
    public final void start() {
        int i = encodedData[24];
        int i3 = encodedData[15];
        decodeString(encodedData[22] - 1, encodedData[66] + 1, i3);
        int i4 = encodedData[54];
        int i5 = encodedData[51];
        decodeString(i4, i, i5);
        // This is written on every call, before the started check, so a repeated start still
        // records true under AppConfig.tag. The key comes from decodeString(8, 0, 14), since
        // encodedData[54] is 8, [24] is 0 and [51] is 14.
        AppConfig.databaseHandler.putBoolean(AppConfig.tag, decodeString(i4, i, i5), true);
        if (!this.started) {
            this.started = true;
            // A new executor is made for each accepted start, and a restart after resetStarted
            // replaces the reference to the earlier one.
            this.executor = Executors.newSingleThreadExecutor();
            this.scanFuture = this.executor.submit(new ScanTask(this));
        }
        // shutdown lets the submitted task run to completion but refuses further submissions. On a
        // repeat call it acts on the executor from the earlier start, where a second shutdown
        // changes nothing.
        this.executor.shutdown();
    }
        
	/**
	 * Builds a string of 23 minus i3 bytes whose first byte is 115 minus i2. Each later byte is
	 * the previous one plus the table entry plus two, reading upward from index 54 minus i. For
	 * start's key (8, 0, 14) the result is 9 bytes and reads entries 46 to 53. An i3 of 23 or more
	 * makes the store or the allocation fail.
	 */
	public static String decodeString(int i, int i2, int i3) {
        byte[] toStringBytes;
        int i4;
        int i5 = 115 - i2;
        int i6 = 54 - i;
        byte[] bArr = encodedData;
        int i7 = 23 - i3;
        toStringBytes = new byte[i7];
        int i8 = -1;
        i7 += -1;
         loop0:while (true) {
            i8 += 1;
            toStringBytes[i8] = (byte) i5;
            if (i8 == i7) {
                break ;
            }
            i4 = 1 + bArr[i6];
            i6++;
            i4 = (i5 + i4) + 1;
            i5 = i4;
       }
        return new String(toStringBytes, 0).intern();
    }
	
	/**
	 * Returns the collector it stored, so the call can be used inside an expression.
	 */
	public static ThreatCheckCollector setThreatCheckCollector(final ThreatScanner threatScanner, final ThreatCheckCollector threatCheckCollector) {
        threatScanner.threatCheckCollector = threatCheckCollector;
        return threatCheckCollector;
    }
	
	public static ThreatCheckCollector getThreatCheckCollector(final ThreatScanner threatScanner) {
        return threatScanner.threatCheckCollector;
    }
	
	public static Context getContext(ThreatScanner threatScanner) {
        return threatScanner.context;
    }
	
	public static NativeThreatsChecker getNativeChecker(final ThreatScanner threatScanner) {
        return threatScanner.nativeChecker;
    }
	
	public static JSONObject getPendingJson(final ThreatScanner threatScanner) {
        return threatScanner.pendingJson;
    }
	
	public static ResultCallback getResultCallback(final ThreatScanner threatScanner) {
        return threatScanner.resultCallback;
    }
	
	public static SystemCheckCollector getSystemCheckCollector(final ThreatScanner threatScanner) {
        return threatScanner.systemCheckCollector;
    }
	
	public static SystemCheckCollector setSystemCheckCollector(final ThreatScanner threatScanner, final SystemCheckCollector systemCheckCollector) {
        threatScanner.systemCheckCollector = systemCheckCollector;
        return systemCheckCollector;
    }
	
	public static boolean resetStarted(final ThreatScanner threatScanner, final boolean started) {
        threatScanner.started = false;
        return false;
    }
	
	public static JSONObject clearPendingJson(final ThreatScanner threatScanner, final JSONObject pendingJson) {
    	threatScanner.pendingJson = null;
        return null;
    }
	
	public static boolean isStarted(final ThreatScanner threatScanner) {
        return threatScanner.started;
    }
	
	/**
	 * Returns the value it stored, in the same way as the other setters.
	 */
	public static boolean setFinished(final ThreatScanner threatScanner, final boolean finished) {
        threatScanner.finished = finished;
        return finished;
    }
}
