/*
 * POSTs a stored stack trace to AppConfig.serverUrl, using a path and a further argument built by
 * decode. If the status code starts with a decoded prefix, the UTF-8 body goes to
 * onStacktraceResponse, and any other code produces no callback. A VGException sends a fixed
 * decoded message to onApplicationResponse and logs the exception message.
 */
package com.caldefen.android;

import android.content.Context;

import com.caldefen.android.internal.vguard.webservice.VTrackResponseHandler;
import com.caldefen.android.internal.vguard.webservice.VTrackWebService;
import com.caldefen.android.secure.net.Response;
import com.caldefen.android.secure.net.SecureHttpUrlConnection;
import com.caldefen.android.vguard.VGException;

import java.nio.charset.StandardCharsets;

public final class StacktraceUploadTask implements Runnable {

    public VTrackWebService webService;
    public Context context;
    public VTrackResponseHandler responseHandler;
    public String stacktrace;

    public StacktraceUploadTask(VTrackWebService webService, String stacktrace,
                         Context context,
                         VTrackResponseHandler responseHandler) {
        this.webService = webService;
        this.stacktrace = stacktrace;
        this.context = context;
        this.responseHandler = responseHandler;
    }

    public static final byte[] lookupBytes = new byte[] {108, 59, 105, -43, -9, 6,
            10, 9, 12, 8, -13, 17, 0, 7, 69, -53, -3, 10, 7, 5, 25, 4, -2,
            -3, 8, 23, 4, 4, 5, 9, -13, 20, 6, 4, 1, 13, 77, -74, 7, 2, 5,
            39, -27, 25, 4, -2, -3, 8, 23, 4, 4, 75, -78, 18, -4, 19, 10, 3,
            7, 2, 5, 39, -27, 25, 4, -2, -3, 8, 23, 4, 4, 8, -24, 23, 4, -2,
            26, -8, 9, 21, -12, -7, 2, 19, 12, 4, 7, 2, 5, 58, -77, 5, 25, 4,
            -2, -3, 8, 23, 4, 4, 75, -63, -7, 6, 9, 3};
    /**
     * Read when the request arguments are built: 242 & 351 is 82, so decode starts reading
     * lookupBytes at index 86 - 82 = 4.
     */
    public static int seed = 242;
        
    @Override
    public void run() {
        try {
            // A null stacktrace, or a null response at the status check, throws
            // NullPointerException, which is not caught here and leaves run without a callback.
            Response response = SecureHttpUrlConnection.post_urlconnection(
                    AppConfig.serverUrl,
                    decode(65, 67, lookupBytes[7]),
                    decode(47, seed & 351, 15),
                    this.stacktrace.toString(), context, null);
            // The decimal status code is compared by prefix, so every code sharing those leading
            // digits counts as success.
            if (("" + response.responseCode).startsWith(decode(lookupBytes[12], lookupBytes[12] | 67, lookupBytes[12]))) {
                responseHandler.onStacktraceResponse(new String(response.response, StandardCharsets.UTF_8));
            }
        } catch (VGException e1) {
            // Failures go to onApplicationResponse rather than to onStacktraceResponse, so a
            // handler must watch both to see every outcome.
            responseHandler.onApplicationResponse(decode(30, lookupBytes[12], lookupBytes[31]));
            AppConfig.databaseHandler.insertLog(AppConfig.tag, e1.getMessage(), true);
        }
    }

    /**
     * Returns an interned string of lastIndex + 1 characters: the first is seedValue + 50, and
     * each later one subtracts the next lookupBytes entry starting at index 86 - offset, then adds
     * 6. For example, lastIndex 1 gives seedValue + 50 followed by seedValue + 56 - lookupBytes[86
     * - offset]. A negative lastIndex makes the method throw.
     */
    public static String decode(final int seedValue, final int offset, final int lastIndex) {
        int substractorUpdater = 86 - offset;
        int length = lastIndex + 1;
        int addition = seedValue + 50;
        byte[] result = new byte[length];

        int j = 0;
        while (true) {
            int next = j + 1;
            result[j] = (byte) addition;
            if (next == length) {
                return new String(result, 0).intern();
            }
            addition = addition - lookupBytes[substractorUpdater] + 6;
            substractorUpdater++;
            j = next;
        }
    }
}
