/*
 * Fetches a firmware URL on a worker thread with a GET to AppConfig.firmwareServerUrl. When params
 * is set, the pairs are URL-encoded into a query string and appended to a fixed path. Otherwise a
 * different fixed path is requested. The body is kept only if the status code passes a prefix test
 * and VTrackWebService.isValidResponse accepts it. The result, possibly null, goes to
 * responseHandler.onFirmwareResponse. A VGException is logged instead.
 */
package com.caldefen.android;

import android.content.Context;

import com.caldefen.android.internal.vguard.webservice.VTrackResponseHandler;
import com.caldefen.android.internal.vguard.webservice.VTrackWebService;
import com.caldefen.android.secure.net.Response;
import com.caldefen.android.secure.net.SecureHttpUrlConnection;
import com.caldefen.android.vguard.VGException;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.http.client.utils.URLEncodedUtils;

public final class FirmwareFetchTask implements Runnable {

    public VTrackResponseHandler responseHandler;
    public VTrackWebService webService;
    public List params;
    public Context context;
	public static final byte[] encodedTable = {75, -101, 41, -109, -5, -9, 13, -20, -6, -4, -1, -13, -77, 65, -8, 9, -52, 29, 3,
            -11, 4, -28, 11, -19, -75, 78, -18, 4, -19, -10, -3, -3, 3, -11, 4, -28, 11, -19, -60, 55, -17, 13, -21, 8,
            -5, -7, -20, -63, 5, -8, 24, -23, -4, 2, -26, 8, -9, -21, 12, 7, -2, -19, -12, -4, -3, 3, -11, 4, -28, 11,
            -19, -60, 55, -17, 13, -21, 8, -5, -59, -8, 9, -52, 29, 3, -11, 4, -28, 11, -19};

	// Builds an obfuscated string by accumulating the deltas stored in encodedTable.
	public static String decodeString(int seed, int index, int lengthSeed) {
		// The first byte is 117 - seed and the length is 28 - lengthSeed. position moves before it
		// is read, so deltas start at table[index + 5], and each step adds table[position] + 6.
		int value = 117 - seed;
		byte[] table = encodedTable;
		int length = 28 - lengthSeed;
		int position = index + 4;
		byte[] strBytes = new byte[length];
		int last = length - 1;
		int i = 0;
		while (true) {
			position++;
			strBytes[i] = (byte) value;
			int next = i + 1;
			// The loop stops when i reaches length - 1. A length of 0 therefore throws at the
			// first store instead of yielding an empty string.
			if (i == last) {
				// Returning the interned string means repeated decodes of the same arguments share
				// one instance.
				return new String(strBytes, 0).intern();
			}
			value = value + table[position] + 6;
			i = next;
		}
	}

    public FirmwareFetchTask(VTrackWebService webService, List params,
                      Context context, VTrackResponseHandler responseHandler) {
        this.webService = webService;
        this.params = params;
        this.context = context;
        this.responseHandler = responseHandler;
    }

    @Override
    public final void run() {
        try {
            byte[] table = encodedTable;
            decodeString(31, 44, table[58]);
            int startSeed = -table[40];
            byte startKey = table[10];
            decodeString(startSeed, startKey, startKey + 1);
            List params = this.params;
            String firmwareUrl = null;
            String body;
            // The two branches differ only in the request path: with params, the encoded query is
            // appended to one path; without params, another fixed path is sent as is.
            if (params != null) {
                int charsetSeed = table[10] + 1;
                // URLEncodedUtils.format joins the pairs as name=value with '&', percent-encoding
                // them in the charset named by the decoded string.
                String query = URLEncodedUtils.format(params, decodeString(charsetSeed, charsetSeed | 0x28, -table[51]));
                Response webServiceResponse = SecureHttpUrlConnection.get_urlconnection(AppConfig.firmwareServerUrl,
                        decodeString(15, -table[78], table[58]) + query, context, null);
                // The response code is converted to decimal text and compared by prefix. A match
                // therefore depends on the code's leading digits, not its exact value. Any other
                // code leaves body null.
                if (("" + webServiceResponse.responseCode).startsWith(decodeString(67, table[2] - 1, 27))) {
                    body = new String(webServiceResponse.response, StandardCharsets.UTF_8);
                } else {
                    body = null;
                }
                // firmwareUrl stays null unless isValidResponse accepts the body. So both a failed
                // status and a rejected body reach the handler as null.
                if (VTrackWebService.isValidResponse(body)) {
                    firmwareUrl = body;
                }
            } else {
                Response webServiceResponse = SecureHttpUrlConnection.get_urlconnection(AppConfig.firmwareServerUrl,
                        decodeString(15, -table[54], table[6]), context, null);
                if (("" + webServiceResponse.responseCode).startsWith(decodeString(67, table[2] - 1, 27))) {
                    body = new String(webServiceResponse.response, StandardCharsets.UTF_8);
                } else {
                    body = null;
                }
                if (VTrackWebService.isValidResponse(body)) {
                    firmwareUrl = body;
                }
            }
            // The handler is called only on the normal path. If a VGException is thrown, it is
            // never notified, and only the log entry is written.
            responseHandler.onFirmwareResponse(firmwareUrl);
        } catch (VGException e) {
            byte[] table = encodedTable;
            decodeString(31, 44, table[58]);
            decodeString(table[6] + 1, table[0] - 1, -table[40]);
            AppConfig.databaseHandler.addLog(AppConfig.logTag, e.getMessage(), true);
        }
    }
}
