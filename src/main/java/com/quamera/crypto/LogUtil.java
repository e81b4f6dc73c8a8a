/*
 * Wraps Android logging so that messages are written only in debug builds, and prefixes every tag
 * with one fixed root tag so all output shares a filterable prefix. Each level method checks the
 * same flag before writing. The timing hooks have empty bodies.
 */
package com.quamera.crypto;

import android.util.Log;

import com.quamera.nofsdk.BuildConfig;

import java.util.HashMap;
import java.util.Map;

/*
 * Class to abstract logging for debugging.
 */
public class LogUtil {
	private static final String ROOT_TAG = "NOF_SDK ";
	private static final boolean LOG_TIMING = false;

	static Map<String, Long> timingMap = new HashMap<>();
	static long start = System.currentTimeMillis();

	/**
	 * Read once at class load, so in release builds every logging call does nothing.
	 */
	private static boolean isLoggingEnabled = BuildConfig.DEBUG;

	public static void debug(String tag, String message) {
		if (isLoggingEnabled) {
			Log.d(ROOT_TAG + tag, message);
		}
	}

	public static void warn(String tag, String message) {
		if (isLoggingEnabled) {
			Log.w(ROOT_TAG + tag, message);
		}
	}

	public static void error(String tag, String message) {
		if (isLoggingEnabled) {
			Log.e(ROOT_TAG + tag, message);
		}
	}

	public static void logException(String tag, String message, Exception e) {
		if (isLoggingEnabled) {
			Log.e(ROOT_TAG + tag, message, e);
		}
	}

	public static void logException(String tag, Exception e) {
		if (isLoggingEnabled) {
			Log.e(ROOT_TAG + tag, e.getMessage(), e);
		}
	}

	// Timing hooks are disabled and do nothing.
	public static void startTiming(String key, String context) {
	}

	public static void stopTiming(String key, String context) {
	}

	public static void logTiming(String key, String context) {
	}
}
