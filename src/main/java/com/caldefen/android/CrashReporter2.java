/*
 * Installs as a thread's uncaught-exception handler: when a thread dies, it turns the throwable
 * into an error report and hands the text to the web service together with the stored Context. It
 * then writes the exception message to the shared database log. decodeString builds each of its
 * strings from the static byte table, starting at a chosen table position.
 */
package com.caldefen.android;

import android.content.Context;

import com.caldefen.android.internal.vguard.webservice.VTrackWebService;

public final class CrashReporter2 implements Thread.UncaughtExceptionHandler {

    public VTrackWebService webService;
    public Context context;
	public static int decodeSeed = 7;
	public static final byte[] encodedTable = {34, -103, 30, 13, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5,
            5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 20, 44, -77, 18, -6, 6, 2, 3, 76, 5, 5, 5, 5, 5, 5, 5, 5, -8, 31, -30,
            -25, -15, 7, 19, 74, -8, 5, 5, 5, 5, 5, 5, 5, 5, -15, -5, 18, 9, 2, 47, 31, 7, -25, 22, 3, -3, 25, -9, 8,
            20, -13, -8, 1, 18, 11, 3};

	// Builds an obfuscated string by accumulating the deltas stored in encodedTable.
	public static String decodeString(int seed, int index, int start) {
		byte[] table = encodedTable;
		// The result has seed + 8 bytes, so seed 0 gives 8 characters and seed -8 or lower throws.
		// The first byte is start + 45. Each later byte is the previous value minus
		// table[position] plus 5, reading forward from index + 4, so the table needs length - 1
		// entries past that point.
		int length = seed + 8;
		int value = start + 45;
		int position = index + 4;
		byte[] strBytes = new byte[length];
		int i = 0;
		while (true) {
			int next = i + 1;
			strBytes[i] = (byte) value;
			if (next == length) {
				// The two-argument String constructor uses 0 as the high byte of every char, so
				// each stored byte becomes one character in the range 0..255.
				return new String(strBytes, 0);
			}
			int shifted = value - table[position];
			position++;
			value = shifted + 5;
			i = next;
		}
	}

    public CrashReporter2(VTrackWebService webService, Context context) {
        this.webService = webService;
        this.context = context;
    }

    @Override
    public final void uncaughtException(Thread t, Throwable e) {
        byte key = encodedTable[86];
        decodeString(key, key | 0x43, 41).intern();
        decodeString(27, encodedTable[0], 41).intern();
        byte key1 = encodedTable[86];
        decodeString(key1, key1 | 0x43, 41).intern();
		int threadSeed = encodedTable[90] - 1;
		(new StringBuilder()).append(decodeString(threadSeed, threadSeed | 0x44, decodeSeed | 0x20).intern()).append(t.getName());
        // The report is stored before the log write, so an exception thrown by saveStacktrace ends
        // the handler before addLog runs.
        webService.saveStacktrace(ErrorReport.buildErrorReport(e).toString(), context);
        byte key2 = encodedTable[86];
        decodeString(key2, key2 | 0x43, 41).intern();
        int doneSeed = encodedTable[90] - 1;
        decodeString(27, doneSeed, doneSeed).intern();
        AppConfig.databaseHandler.addLog(AppConfig.logTag, e.getMessage(), true);
    }
}
