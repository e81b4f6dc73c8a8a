package com.ixrerex.commons.log;

/**
 * The SDKs' log, written to the Android log from the level set on.
 */
public final class Log {

    public enum LogLevel {
        VERBOSE,
        DEBUG,
        INFO,
        WARN,
        ERROR,
        OFF
    }

    private static final String TAG = "Ixrerex";
    private static LogLevel level = LogLevel.INFO;

    private Log() {
    }

    public static void setLogLevel(LogLevel logLevel) {
        level = logLevel;
    }

    public static boolean isLogEnabledForLevel(LogLevel logLevel) {
        return logLevel.ordinal() >= level.ordinal() && logLevel != LogLevel.OFF;
    }

    public static void d(String message) {
        if (isLogEnabledForLevel(LogLevel.DEBUG)) {
            android.util.Log.d(TAG, message);
        }
    }

    public static void d(String tag, String message) {
        if (isLogEnabledForLevel(LogLevel.DEBUG)) {
            android.util.Log.d(tag, message);
        }
    }

    public static void i(String tag, String message) {
        if (isLogEnabledForLevel(LogLevel.INFO)) {
            android.util.Log.i(tag, message);
        }
    }

    public static void e(String tag, Throwable t) {
        if (isLogEnabledForLevel(LogLevel.ERROR)) {
            android.util.Log.e(tag, String.valueOf(t.getMessage()), t);
        }
    }

    public static void e(String tag, String message, Throwable t) {
        if (isLogEnabledForLevel(LogLevel.ERROR)) {
            android.util.Log.e(tag, message, t);
        }
    }

    public static void w(String tag, Throwable t) {
        if (isLogEnabledForLevel(LogLevel.WARN)) {
            android.util.Log.w(tag, t);
        }
    }

    public static void printStackTrace(Throwable t) {
        if (isLogEnabledForLevel(LogLevel.WARN)) {
            android.util.Log.w(TAG, t);
        }
    }

    /**
     * The log keeps no files: it writes to the Android log only.
     */
    public static boolean isFileLoggingActivated() {
        return false;
    }

    /**
     * Notes binary data of a scan (e.g. a FaceMap) at debug level; its bytes are not kept.
     */
    public static void data(byte[] data, String folder, String fileName) {
        d(TAG, folder + fileName + ": " + (data == null ? 0 : data.length) + " bytes");
    }
}
