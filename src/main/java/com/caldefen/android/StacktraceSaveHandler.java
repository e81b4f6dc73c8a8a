package com.caldefen.android;

import android.content.Context;

import com.caldefen.android.internal.vguard.webservice.VTrackWebService;

public final class StacktraceSaveHandler implements Thread.UncaughtExceptionHandler {

	/**
	 * Each entry is the negated delta of the corresponding entry in StacktraceUploadHandler. This
	 * decoder subtracts entries, so both tables build the same kind of sequence.
	 */
	public static final byte[] encodedStrings = {104, 18, -31, -10, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5,
			5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 20, 44, -77, 18, -6, 6, 2, 3, 76, 5, 5, 5, 5, 5, 5, 5,
			5, -8, 31, -30, -25, -15, 7, 19, 74, -8, 5, 5, 5, 5, 5, 5, 5, 5, -15, -5, 18, 9, 2, 47, 31, 7, -25, 22, 3,
			-3, 25, -9, 8, 20, -13, -8, 1, 18, 11, 3};

	public Context context;
	public VTrackWebService webService;

	public StacktraceSaveHandler(VTrackWebService webService, Context context) {
		this.webService = webService;
		this.context = context;
	}

	@Override
	public final void uncaughtException(Thread thread, Throwable exception) {
		// Only the save call and the final log call have effects; the decoded strings and builder
		// are discarded.
		byte[] data = encodedStrings;
		decodeString(data[90] - 1, data[86], data[90] - 1).intern();
		int messageStart = data[90] - 1;
		decodeString(messageStart, messageStart | 0x1b, 41).intern();
		decodeString(data[90] - 1, data[86], data[90] - 1).intern();
		StringBuilder sb = new StringBuilder();
		byte prefixStart = data[44];
		sb.append(decodeString(prefixStart, prefixStart - 2, data[60]).intern()).append(thread.getName());
		// Saving happens before logging. An exception thrown while saving skips the log entry.
		webService.saveStacktrace(ErrorReport.buildErrorReport(exception).toString(), context);
		decodeString(data[90] - 1, data[86], data[90] - 1).intern();
		decodeString(41, 27, data[46] - 1).intern();
		AppConfig.databaseHandler.put(AppConfig.logTag, exception.getMessage(), true);
	}

	// Decodes a string from the encoded table as a running sum of deltas.
	public static String decodeString(int limit, int offset, int len) {
		int current = 86 - limit;
		int length = offset + 8;
		byte[] data = encodedStrings;
		int index = 78 - len;
		byte[] chars = new byte[length];
		int last = length - 1;
		int position = 0;
		while (true) {
			index++;
			chars[position] = (byte) current;
			if (position == last) {
				return new String(chars, 0);
			}
			position++;
			current = current - data[index] + 5;
		}
	}
}
