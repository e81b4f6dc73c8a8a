/*
 * Acts as an uncaught-exception handler. It turns the dying thread's throwable into an error
 * report string and passes it, with the stored Context, to the web service. It then appends the
 * exception message to the database log. decodeString produces its strings by walking a static
 * byte table from a computed starting index.
 */
package com.caldefen.android;

import android.content.Context;

import com.caldefen.android.internal.vguard.webservice.VTrackWebService;

public final class ExceptionReporter implements Thread.UncaughtExceptionHandler {

    public VTrackWebService webService;
    public Context context;
	public static int decodeSeed = 169;
	public static final byte[] encodedTable = {92, 124, -20, 124, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5,
            -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -20, -44, 77, -18, 6, -6, -2, -3,
            -76, -5, -5, -5, -5, -5, -5, -5, -5, 8, -31, 30, 25, 15, -7, -19, -74, 8, -5, -5, -5, -5, -5, -5, -5, -5,
            15, 5, -18, -9, -2, -47, -31, -7, 25, -22, -3, 3, -25, 9, -8, -20, 13, 8, -1, -18, -11, -3};

	// Builds an obfuscated string by accumulating the deltas stored in encodedTable.
	public static String decodeString(int seed, int key, int index) {
		// position is incremented before each store, so the first delta is read from table[index +
		// 5]. The first byte is 86 - key, and every later byte is the previous value plus
		// table[position] plus 5.
		int position = index + 4;
		int length = seed + 8;
		byte[] table = encodedTable;
		int value = 86 - key;
		byte[] strBytes = new byte[length];
		int i = 0;
		while (true) {
			position++;
			strBytes[i] = (byte) value;
			// The length is seed + 8. A length of 0 still attempts the first store and throws, and
			// a negative seed below -8 fails at array creation.
			if (++i == length) {
				return new String(strBytes, 0);
			}
			value = value + table[position] + 5;
		}
	}

    public ExceptionReporter(VTrackWebService webService, Context context) {
        this.webService = webService;
        this.context = context;
    }

    @Override
    public final void uncaughtException(Thread t, Throwable e) {
        decodeString(encodedTable[55], encodedTable[90] + 1, -encodedTable[62]).intern();
        int startKey = encodedTable[90] + 1;
        decodeString(27, startKey, startKey | 0x21).intern();
        decodeString(encodedTable[55], encodedTable[90] + 1, -encodedTable[62]).intern();
		int threadSeed = encodedTable[90] + 1;
		int threadKey = -encodedTable[44];
        (new StringBuilder()).append(decodeString(threadSeed, threadKey, threadKey | 0x41).intern()).append(t.getName());
        // saveStacktrace runs before addLog, so if it throws, the exception message is never
        // logged here.
        webService.saveStacktrace(ErrorReport.buildErrorReport(e).toString(), context);
        decodeString(encodedTable[55], encodedTable[90] + 1, -encodedTable[62]).intern();
        decodeString(27, decodeSeed & 0x7f, encodedTable[90]).intern();
        AppConfig.databaseHandler.addLog(AppConfig.logTag, e.getMessage(), true);
    }
}
