package com.caldefen.android;

import android.content.Context;

import com.caldefen.android.internal.vguard.webservice.VTrackWebService;

public final class StacktraceUploadHandler implements Thread.UncaughtExceptionHandler {

	/**
	 * Running deltas read by decodeString. Each step also adds 5, so an entry of -5 repeats the
	 * previous character.
	 */
	public static final byte[] encodedStrings = {58, -55, -48, 19, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5,
			-5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -20, -44, 77, -18, 6,
			-6, -2, -3, -76, -5, -5, -5, -5, -5, -5, -5, -5, 8, -31, 30, 25, 15, -7, -19, -74, 8, -5, -5, -5, -5, -5,
			-5, -5, -5, 15, 5, -18, -9, -2, -47, -31, -7, 25, -22, -3, 3, -25, 9, -8, -20, 13, 8, -1, -18, -11, -3};

	public VTrackWebService webService;
	public Context context;

	/**
	 * @param webService  Web service that stores the stack trace
	 * @param context  Context passed along with the stack trace
	 */
	public StacktraceUploadHandler(VTrackWebService webService, Context context) {
		this.webService = webService;
		this.context = context;
	}

	@Override
	public final void uncaughtException(Thread thread, Throwable exception) {
		// These decoded strings, and the builder, are discarded. Only the save and log calls have
		// an effect.
		byte[] data = encodedStrings;
		int start = data[90] + 1;
		decodeString(start, start, data[55]).intern();
		int messageStart = data[90] + 1;
		decodeString(messageStart, messageStart | 0x29, 27).intern();
		int threadStart = data[90] + 1;
		decodeString(threadStart, threadStart, data[55]).intern();
		new StringBuilder().append(decodeString(-data[44], -data[60], data[90] + 1).intern()).append(thread.getName());
		// The full report is saved before the message is logged. If saving throws, the log entry
		// is skipped.
		webService.saveStacktrace(ErrorReport.buildErrorReport(exception).toString(), context);

		int interruptStart = data[90] + 1;
		decodeString(interruptStart, interruptStart, data[55]).intern();
		decodeString(41, 75, 27).intern();

		// The exception message may be null. The call receives it as it is.
		AppConfig.databaseHandler.put(AppConfig.logTag, exception.getMessage(), true);
	}

	// Decodes a string from the encoded table as a running sum of deltas.
	public static String decodeString(int limit, int offset, int len) {
		int current = 86 - limit;
		byte[] data = encodedStrings;
		int index = 78 - offset;
		int length = len + 8;
		byte[] chars = new byte[length];
		int position = -1;
		int last = length - 1;
		while (true) {
			position++;
			index++;
			chars[position] = (byte) current;
			if (position == last) {
				return new String(chars, 0);
			}
			current = current + data[index] + 5;
		}
	}
}
