/*
 * Offers the same static overloads as android.util.Log (v, d, i, w, e, wtf), but every method
 * ignores its arguments and returns -1. Calls routed here therefore write nothing, and callers get
 * no byte count back.
 */
package com.caldefen.android.internal.vguard.util;

public class Log {
    public static int v(String tag, String msg) {
        // Each overload returns this constant -1, so code reading the result must not treat it as
        // a length written.
        return -1;
    }

    public static int v(String tag, String msg, Throwable tr) {
        return -1;
    }

    public static int d(String tag, String msg) {
        return -1;
    }


    public static int d(String tag, String msg, Throwable tr) {
        return -1;
    }

    public static int i(String tag, String msg) {
        return -1;
    }

    public static int i(String tag, String msg, Throwable tr) {
        return -1;
    }

    public static int w(String tag, String msg) {
        return -1;
    }

    public static int w(String tag, String msg, Throwable tr) {
        return -1;
    }

    public static int w(String tag, Throwable tr) {
        return -1;
    }

    public static int e(String tag, String msg) {
        return -1;
    }

    public static int e(String tag, String msg, Throwable tr) {
        return -1;
    }

    public static int wtf(String tag, String msg) {
        return -1;
    }

    public static int wtf(String tag, Throwable tr) {
        return -1;
    }

    public static int wtf(String tag, String msg, Throwable tr) {
        return -1;
    }
}
