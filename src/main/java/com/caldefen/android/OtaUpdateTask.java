/*
 * Fetches one kind of data, chosen by checkType, with GET requests to AppConfig.serverUrl, adding
 * URL-encoded query parameters when a list is given. Up to VTrackWebService.maxRetriesTime + 1
 * attempts are made, with no pause between them. The last accepted response string, or null, is
 * handed to VTrackWebService.handleOtaResponse. Any exception escaping the retry loop is logged,
 * and handleOtaResponse is then called with null, so the handler still receives a result.
 */
package com.caldefen.android;

import android.content.Context;
import android.text.TextUtils;

import com.caldefen.android.internal.vguard.webservice.VTrackResponseHandler;
import com.caldefen.android.internal.vguard.webservice.VTrackWebService;
import com.caldefen.android.secure.net.Response;
import com.caldefen.android.secure.net.SecureHttpUrlConnection;
import com.caldefen.android.vguard.OTAUpdateCheck;
import com.caldefen.android.vguard.VGException;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.http.client.utils.URLEncodedUtils;

public final class OtaUpdateTask implements Runnable {
    public static final byte[] lookupBytes = new byte[] { 111, 111, 117, 29, -84,
            12, -10, 13, 4, -3, 13, -15, 11, -9, 13, 1, 68, 26, -2, 3, 9,
            -3, -3, 7, -73, -10, 37, -23, -15, -3, 8, -3, 7, 42, -53, 21,
            -8, -3, 11, -1, -10, 7, 69, -3, -9, 5, -10, 22, -17, 13, 54,
            -61, 11, -19, 15, -14, -1, 1, 14, 57, -11, 2, -15, 84, 10, 2, -7,
            13, -19, -1, 3, 13, 54, -61, 11, -19, 15, -14, -1, -68, -11, -8,
            9, 2, -3, 14, -3, -1, 1, 68, -67, -12, 1, -6, 15, -9, -6, 84,
            -73, -10, 83, -78, -1, -5, 84, -66, 1, -18, 14, 47, 2, 20, -70,
            -9, -3, 5, 12, -19, -1, 3, -19, 14, 0, -2, -5, 7, 71, 2, -15,
            2, -30, 17, -2, -8, 20, -14, 3, 15, -18, -13, -4, 13, 6, -2, -33,
            79, -78, 9, -15, -3, 8, -3, 7, 75, -65, -21, 21, -8, -3, 11, -1,
            -10, 7, 68, -11, 79, -82, 13, -15, 2, 9, 4, 1, 68 };
    /**
     * Mutable static read when a failed attempt is logged. With the value 249, seed & 62 is 56, so
     * that log prefix reads lookupBytes from index 61 on.
     */
    public static int seed = 249;
    public VTrackWebService webService;
    public OTAUpdateCheck checkType;
    public Context context;
    public List params;
    public VTrackResponseHandler responseHandler;

    public OtaUpdateTask(VTrackWebService webService, OTAUpdateCheck checkType,
                  List params, Context context,
                  VTrackResponseHandler responseHandler) {
        this.webService = webService;
        this.checkType = checkType;
        this.params = params;
        this.context = context;
        this.responseHandler = responseHandler;
    }

    @Override
    public void run() {
        try {
            // url is depending on request type
            String url = "" ;
            // A null checkType throws here and is caught by the outer catch, which reports null.
            // An enum constant not listed leaves url empty.
            switch (checkType) {
                case NOTIFICATION:
                    // Get all notifications
                    url = decode(lookupBytes[26] + 1, lookupBytes[58], lookupBytes[54]);
                    break;

                case VERSION_CHECK:
                    // Perform version check
                    url = decode(59, lookupBytes[54], lookupBytes[61]);
                    break;

                case IOC_LIST:
                    // Get latest ioc list
                    url = decode(lookupBytes[7], lookupBytes[142], lookupBytes[45]);
                    break;
            }

            // add necessary request params
            String requestParams = "";
            if (params != null) {
                // The list is joined as name=value pairs separated by &, using the charset whose
                // name decode returns.
                requestParams = URLEncodedUtils.format(params, decode(52, lookupBytes[8], lookupBytes[122]));
                if (!TextUtils.isEmpty(requestParams)) {
                    // The prefix is added only when the encoded text is non-empty, so an empty
                    // list leaves the path unchanged.
                    requestParams = decode(59, lookupBytes[122], lookupBytes[50])
                            + requestParams;
                }
            }

            String responseString = null;
            boolean succ = false;
            boolean retry = true;

            // Stops after a received response, after a retry-stopping error, or once the counter
            // passes maxRetriesTime. For example, a value of 2 allows attempts 0, 1 and 2.
            for (int i = 0; (i <= VTrackWebService.maxRetriesTime && !succ && retry); i++) {
                boolean received = false;

                try {
                    // call webservice API
                    Response response = SecureHttpUrlConnection
                    .get_urlconnection(
                            AppConfig.serverUrl,
                            url + requestParams,
                            context,
                            null);

                    // means HTTP call successful
                    if (("" + response.responseCode)
                            .startsWith(decode(52, lookupBytes[122], -lookupBytes[90]))) {
                        // The code matches when its decimal form starts with the decoded prefix,
                        // so any status sharing those leading digits is accepted.
                        responseString = new String(response.response,
                                StandardCharsets.UTF_8);
                        received = true;
                    }

                    // a response that fails validation is logged and dropped
                    if (!VTrackWebService.isValidResponse(responseString)) {
                        // received stays true even when validation clears the string, so an
                        // invalid reply still ends the loop and null is reported. A null response
                        // object throws NullPointerException above, which skips the inner catch
                        // and reaches the outer one.
                        AppConfig.databaseHandler.insertLog(AppConfig.tag, checkType
                                + decode(lookupBytes[153] - 1, 39, lookupBytes[63] + 1), true);
                        responseString = null;
                    }
                } catch (VGException e) {
                    // this error message stops any further retries
                    if (e.getMessage().equals(decode(139, lookupBytes[111], 39))) {
                        // Ends the loop after this attempt. responseString keeps whatever an
                        // earlier attempt left, which is null if no attempt succeeded. A null
                        // exception message throws in the comparison and goes to the outer catch.
                        retry = false;
                    }

                    AppConfig.databaseHandler.insertLog(AppConfig.tag, decode(seed & 62, lookupBytes[19], lookupBytes[58])
                            + checkType + decode(lookupBytes[5], lookupBytes[15], lookupBytes[15] | 58)
                            + e.getMessage(), true);
                }
                // Only an attempt that received a matching status code ends the loop early.
                succ = received;
            }

            // Called once on the normal path, but if it throws, the outer catch calls it again
            // with null.
            VTrackWebService.handleOtaResponse(webService, checkType, responseHandler, responseString);
        } catch (Exception e) {
            AppConfig.databaseHandler.insertLog(AppConfig.tag, decode(122, lookupBytes[61], lookupBytes[58])
                    + checkType + decode(lookupBytes[5], lookupBytes[15], lookupBytes[15] | 58)
                    + e.getMessage(), true);
            VTrackWebService.handleOtaResponse(webService, checkType, responseHandler, null);
        }
    }

    /**
     * Returns an interned string of length + 1 characters: the first is 117 - substractor, and
     * each later one subtracts the next lookupBytes entry starting at index seedValue + 5. For
     * example, length 1 gives 117 - substractor followed by that value minus lookupBytes[seedValue
     * + 5]. A length below zero throws.
     */
    public static String decode(final int seedValue, final int length, final int substractor) {
        int seedUpdater = seedValue + 4;
        byte[] result = new byte[length + 1];

        int i = 117 - substractor;
        int j = 0;
        while (true) {
            result[j] = (byte) i;
            if (j == length) {
                return new String(result, 0).intern();
            }
            j++;
            seedUpdater++;
            i = i - lookupBytes[seedUpdater];
        }
    }
}
