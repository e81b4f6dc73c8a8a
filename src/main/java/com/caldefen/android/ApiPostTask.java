/*
 * Sends a stored request body by POST to a path under AppConfig.apiRoot on whatever thread runs
 * it, and reports the outcome to a ResponseCallback. The constructor builds the path once with
 * decode, and run builds the remaining request argument and the log and error text the same way,
 * all from the shared lookupBytes table. Every non-null response is logged with its status code
 * before the callback fires. Status 200 passes the body to onPostResponse, and any other status, a
 * null response or a VGException goes to onError instead.
 */
package com.caldefen.android;

import android.content.Context;
import android.text.TextUtils;

import com.caldefen.android.internal.vguard.webservice.VTrackWebService;
import com.caldefen.android.secure.net.Response;
import com.caldefen.android.secure.net.SecureHttpUrlConnection;
import com.caldefen.android.vguard.VGException;

public final class ApiPostTask implements Runnable {
    public VTrackWebService webService;
    public String body;
    public Context context;
    public ResponseCallback callback;
    public String url;

    public ApiPostTask(VTrackWebService webService, String body, Context context, ResponseCallback callback) {
        this.webService = webService;
        this.body = body;
        this.context = context;
        this.callback = callback;
        // Computed once here, so every run of the same task posts to the same path and uses the
        // same text in its log lines.
        this.url = decode(lookupBytes[4], -lookupBytes[30], lookupBytes[46]);
    }

    /**
     * decode builds each string's characters as a running sum over a slice of this table, so
     * editing one entry changes every string whose slice covers that index.
     */
    public static final byte[] lookupBytes = new byte[] { 39, 22, -13, 68, 84,
            -12, 10, -13, -4, 3, -12, 10, -13, -4, 19, -71, 60, 5, 6, -15, 7,
            -61, 53, 11, 8, -9, -2, 3, -14, 3, -55, 54, 3, 13, -57, 82, -13,
            14, -3, -1, -1, 5, -14, -34, 44, -11, 1, -43, -26, -12, 10, -13,
            -4, 19, -71, 60, 5, 6, -15, 7, -61, 53, 11, 8, -9, -2, 3, -14, 3,
            -55, 54, 3, 13, 15, 0, -4, -3, -6, -2, 19, -11, 6, -1, -63, 59, 9,
            -4, -1, 82, -13, 14, -3, -1, -1, 5, -14, -69, 73, 10, -83, 78, 7,
            -9, 0, -2, 30, -17, 2, 8, -20, 14, -3, -15, 18, 13, 4, -13, -6, 2 };

    @Override
    public void run() {
        try {
            // TextUtils.isEmpty is true for both null and an empty string, and in either case run
            // returns without a request or any callback.
            if (TextUtils.isEmpty(body))
                return;

            Response response = SecureHttpUrlConnection.post_urlconnection(
                    AppConfig.apiRoot,
                    url,
                    decode(65, lookupBytes[105] + 1, lookupBytes[6]),
                    this.body, context, null);

            // A null response is logged and reported through onError.
            if(response != null) {
                int responseCodeValue = response.responseCode;

                // The status code is logged for every non-null response, including 200, before
                // either callback runs.
                AppConfig.databaseHandler.insertLog(AppConfig.tag, this.url + decode(lookupBytes[74], -lookupBytes[96], lookupBytes[23]) + responseCodeValue, true);

                // Only exactly 200 counts as success, so another 2xx code such as 201 is reported
                // through onError with the code appended.
                if (responseCodeValue != 200) {
                    this.callback.onError(decode(lookupBytes[4], lookupBytes[4] | 10, lookupBytes[74]) + String.valueOf(responseCodeValue));
                } else {
                    // The single-argument String constructor decodes the bytes with the platform
                    // default charset.
                    this.callback.onPostResponse(new String(response.response));
                }
            } else {
                this.callback.onError(decode(lookupBytes[4], lookupBytes[4] | 10, lookupBytes[74]) + this.url + decode(lookupBytes[74], lookupBytes[74] | 16, lookupBytes[85]));
                AppConfig.databaseHandler.insertLog(AppConfig.tag, this.url + decode(lookupBytes[74], lookupBytes[74] | 16, lookupBytes[85]), true);
            }
        } catch (VGException e) {
            // Only VGException is caught here, and any other exception thrown by the request
            // leaves run without a callback.
            this.callback.onError(decode(lookupBytes[4], lookupBytes[4] | 10, lookupBytes[74]) + e.getMessage());
            AppConfig.databaseHandler.insertLog(AppConfig.tag, e.getMessage(), true);
        }
    }

    /**
     * Returns an interned string of 26 - substractor characters: the first is seedValue + 32, and
     * each later one adds the next entry read from lookupBytes starting at index 104 - offset. For
     * example, seedValue 40, offset 0 and substractor 24 give two characters, 72 and 72 +
     * lookupBytes[104]. Because the String constructor is given a high byte of 0, each byte maps
     * to the char with its unsigned value. A substractor of 26 or more leaves no room for the
     * first character and throws.
     */
    public static String decode(final int seedValue, final int offset, final int substractor) {
        int length = 26 - substractor;
        int result = seedValue + 32;
        int substractorUpdater = 103 - offset;
        byte[] builder = new byte[length];

        int j = 0;
        while (true) {
            substractorUpdater++;
            builder[j] = (byte) result;
            if (j == length - 1) {
                return new String(builder, 0).intern();
            }
            j++;
            result += lookupBytes[substractorUpdater];
        }
    }
}
