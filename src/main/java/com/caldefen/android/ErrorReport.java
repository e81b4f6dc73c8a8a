/*
 * Builds a JSON error report from a throwable. It finds the innermost cause and records a fixed
 * value, the OS release, device info, a timestamp and a stack trace capped at 1000 characters. It
 * then nests that object under one key of an outer object. Every key comes from decodeString
 * reading the static table, so the table, the call arguments and the offset field must stay in
 * step.
 */
package com.caldefen.android;

import android.os.Build;
import android.text.format.Time;

import com.caldefen.android.internal.vguard.util.Utility;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

public final class ErrorReport extends JSONObject {
    public static int offset = 246;

    public static JSONObject buildErrorReport(Throwable e) {
        try {
            JSONObject errorObj = new JSONObject();

            e = getRootCause(e);

            String deviceInfo = Utility.getDeviceInfo();
            Time now = new Time(Time.getCurrentTimezone());
            now.setToNow();
            long timestamp = now.toMillis(false);

            errorObj.put(decodeString(-table[31], table[6], -table[25]), Integer.toString(2));
            errorObj.put(decodeString(-table[31], table[9] - 1, table[30] - 1), Build.VERSION.RELEASE);
            errorObj.put(decodeString(17, table[54] - 1, table[54]), deviceInfo);
            errorObj.put(decodeString(17, table[43], table[6]), timestamp);

            StringWriter writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            e.printStackTrace(printWriter);
            String stackTrace = writer.toString();

            if (stackTrace.length() > 1000) {
                // Keeps only the first 1000 characters, so a 2500-character trace is cut to 1000.
                stackTrace = stackTrace.substring(0, 1000);
            }

            // With offset at its default of 246, offset & 0x1d is 20. offset is public and
            // mutable, so changing it changes this key.
            errorObj.put(decodeString(-table[42], table[39], offset & 0x1d), stackTrace);

            JSONObject json = new JSONObject();
            json.put(decodeString(-table[42], table[39], 33), errorObj);

            return json;
        } catch (JSONException e1) {
            // Decoded strings are discarded.
            decodeString(table[6], table[39], table[39] | 34);
            decodeString(table[6], table[39], table[39] | 34);
        }
        // Reached only when a put throws JSONException, so callers must handle a null result.
        return null;
    }

    public static Throwable getRootCause(Throwable e) {
        Throwable cause;
        // Follows getCause until it returns null or a throwable is its own cause. The one left is
        // the innermost throwable.
        while ((cause = e.getCause()) != null) {
            if (e == cause) {
                break;
            }
            e = cause;
        }
        return e;
    }

    public static final byte[] table = {113, 60, -43, 120, -31, 21, 0, -6, -7, 4, 19, 0, 0, 1, 21, 0, -6, -7, 4, 19, 0, 0, -2, 31, -13, -11, 1, 21, 0, -6, 25, -28, 19, 0, 0, -2, 1, -15, 15, 8, 0, 26, -32, 13, 1, -5, 1, -15, 15, 8, 0, 19, -19, -2, 10, -12, 1, 21, -10, -1};

    /**
     * Builds ln + 2 bytes. The first byte is o + 83, and each next byte is the previous one plus 2
     * minus table[i], with i starting at 46 - s. The String constructor with hibyte 0 turns each
     * byte into a char from 0 to 255.
     */
    public static String decodeString(int o, int ln, int s) {
        int i = 46 - s;
        int j = 0;
        byte[] b = new byte[ln + 2];
        byte k = (byte) (o + 83);
        while (true) {
            b[j] = k;
            if (++j == b.length) {
                return new String(b, 0).intern();
            }
            k += -table[i++] + 2;
        }
    }
}
