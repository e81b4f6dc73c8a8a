/*
 * Sends a stored request body by POST to a path under AppConfig.apiRoot and reports the outcome to
 * a ResponseCallback. The path, the remaining request argument and every log and error text come
 * from decode over the lookupBytes table. A non-null response is logged with its status, then 200
 * goes to onRequestResponse and any other code goes to onError. A null response is logged before
 * onError fires, and a VGException is passed to onError before it is logged.
 */
package com.caldefen.android;

import android.content.Context;
import android.text.TextUtils;

import com.caldefen.android.internal.vguard.webservice.VTrackWebService;
import com.caldefen.android.secure.net.Response;
import com.caldefen.android.secure.net.SecureHttpUrlConnection;
import com.caldefen.android.vguard.VGException;

public final class ApiRequestTask implements Runnable {
    public VTrackWebService webService;
    public String body;
    public Context context;
    public ResponseCallback callback;
    public String url;

    public ApiRequestTask(VTrackWebService webService, String body, Context context, ResponseCallback callback) {
        this.webService = webService;
        this.body = body;
        this.context = context;
        this.callback = callback;
        // Fixed at construction with offset 102, so the path never changes for this instance.
        this.url = decode(lookupBytes[39], 102, -lookupBytes[4]);
    }

    /**
     * decode subtracts consecutive entries of this table from a running value, so each string
     * depends on one contiguous slice and changing an entry affects every string that reads it.
     */
    public static final byte[] lookupBytes = new byte[] { 104, -72, 81, 37, -84,
            12, -10, 13, 4, -3, 12, -10, 13, 4, -19, 71, -60, -5, -6, 15, -7,
            61, -53, -11, -8, 9, 2, -3, 14, -3, 55, -56, -19, 21, -2, -11,
            -4, 11, -6, 1, 65, -63, 3, -10, -1, 58, -82, 13, -14, 3, 1, 1,
            -5, 14, 34, -44, 11, -1, 43, 26, -15, 0, 4, 3, 6, 2, -19, 11, -6,
            1, 63, -59, -9, 4, 1, -82, 13, -14, 3, 1, 1, -5, 14, 69, -73, -10,
            83, -78, -7, 9, 0, 2, -30, 17, -2, -8, 20, -14, 3, 15, -18, -13,
            -4, 13, 6, -2, 12, -10, 13, 4, -19, 71, -60, -5, -6, 15, -7, 61,
            -53, -11, -8, 9, 2, -3, 14, -3, 55, -56, -19, 21, -2, -11, -4, 11,
            -6, 1, 65, -63, 3, -10, -1 };

    @Override
    public void run() {
        try {
            // A null or empty body ends run without a request, log entry or callback.
            if (TextUtils.isEmpty(body))
                return;

            Response response = SecureHttpUrlConnection.post_urlconnection(
                    AppConfig.apiRoot,
                    url,
                    decode(lookupBytes[33], -lookupBytes[31], lookupBytes[40]),
                    this.body, context, null);

            // A null response is logged with the url and reported through onError.
            if(response != null) {
                int responseCodeValue = response.responseCode;

                // Logged for every non-null response, including 200, so the log holds the code of
                // each completed call.
                AppConfig.databaseHandler.insertLog(AppConfig.tag, this.url + decode(lookupBytes[33] + 1, lookupBytes[58] - 1, lookupBytes[61]) + responseCodeValue, true);

                // Only the exact value 200 reaches onRequestResponse, and every other code,
                // including other 2xx values, goes to onError.
                if (responseCodeValue != 200) {
                    this.callback.onError(decode(lookupBytes[61], lookupBytes[64], -lookupBytes[4]) + String.valueOf(responseCodeValue));
                } else {
                    // The response bytes are turned into text with the platform default charset.
                    this.callback.onRequestResponse(new String(response.response));
                }
            } else {
                // In this branch the log entry is written before onError, which is the reverse of
                // the order used for a VGException below.
                AppConfig.databaseHandler.insertLog(AppConfig.tag, this.url + decode(lookupBytes[96], lookupBytes[15], lookupBytes[61]), true);
                this.callback.onError(decode(lookupBytes[61], lookupBytes[64], -lookupBytes[4]) + decode(lookupBytes[96], lookupBytes[15], lookupBytes[61]));
            }
        } catch (VGException e) {
            // Other exception types are not caught, so they leave run without any callback.
            this.callback.onError(decode(lookupBytes[61], lookupBytes[64], -lookupBytes[4]) + e.getMessage());
            AppConfig.databaseHandler.insertLog(AppConfig.tag, e.getMessage(), true);
        }
    }

    /**
     * Returns an interned string of 37 - seedValue characters: the first is substractor + 32, and
     * each later one subtracts the next lookupBytes entry starting at index offset + 4. For
     * example, seedValue 35 gives two characters, substractor + 32 and that value minus
     * lookupBytes[offset + 4]. A seedValue of 37 or more makes the length zero or negative, and
     * the method then throws.
     */
    public static String decode(final int seedValue, final int offset, final int substractor) {
        int result = substractor + 32;
        int addition = offset + 4;
        int length = 37 - seedValue;
        byte[] builder = new byte[length];

        int j = 0;
        while (true) {
            builder[j] = (byte) result;
            if (j == length - 1) {
                return new String(builder, 0).intern();
            }
            result -= lookupBytes[addition];
            addition++;
            j++;
        }
    }
}
