package com.caldefen.android;

import android.content.Context;

import com.caldefen.android.internal.vguard.webservice.VTrackResponseHandler;
import com.caldefen.android.internal.vguard.webservice.VTrackWebService;
import com.caldefen.android.secure.net.Response;
import com.caldefen.android.secure.net.SecureHttpUrlConnection;
import com.caldefen.android.vguard.VGException;

import java.nio.charset.StandardCharsets;

/**
 * Posts the given data and passes the application response to the response handler.
 */
public final class ApplicationTask implements Runnable {

	/**
	 * Shifted right by 2 and incremented to form decode arguments; changing it alters those
	 * strings.
	 */
	public static int seed = 85;

	public static final byte[] encodedStrings = {53, 51, 57, -5, 4, -1, 2, 54, -44, 3, 7, 6, 9, 5, -16, 14, -3, 4, 4,
			-1, 2, 55, -62, -12, 3, 7, 6, 9, 5, -16, 14, -3, 4, 81, -66, -10, 3, 6, 0, -12, 3, 7, 6, 9, 5, -16, 14, -3,
			4, 66, -56, -6, 7, 4, 5, -27, 20, 1, -5, 23, -11, 6, 18, -15, -10, -1, 16, 9, 1, -12, 3, 7, 6, 9, 5, -16,
			14, -3, 4, 50, -29, -18, -2, 12, 14, 43, -42, -6, 7, 4, 2, 6, -16, 17, 3, 1, -2, 10, 74, -77, 4, -1, 2, 54,
			-44, 3, 7, 6, 9, 5, -16, 14, -3, 4, 81, -81, 15, -7, 16, 7, 0};

	public VTrackWebService webService;
	public String deviceId;
	public Context context;
	public VTrackResponseHandler responseHandler;

	public ApplicationTask(VTrackWebService webService,
	                       String deviceId,
	                       Context context,
	                       VTrackResponseHandler responseHandler) {
		this.webService = webService;
		this.deviceId = deviceId;
		this.context = context;
		this.responseHandler = responseHandler;
	}

	@Override
	public final void run() {
		try {
			byte[] data = encodedStrings;
			decodeString(36, 26, data[66]);
			decodeString(data[38], data[83], data[38]);
			// The device id is posted as the request body to a decoded path. A null deviceId
			// throws NullPointerException, which is not caught here.
			final Response httpResponse = SecureHttpUrlConnection.post_urlconnection(AppConfig.serverUrl, decodeString(seed >>> 2, data[116], data[97]), decodeString(data[1], data[116], data[66]), deviceId.toString(), context, null);
			final String actual = "" + httpResponse.responseCode;
			int statusLen = -data[22];
			// The handler is called only for a matching status code. Any other code produces no
			// callback at all.
			if (actual.startsWith(decodeString(36, statusLen, statusLen >>> 1))) {
				responseHandler.onApplicationResponse(new String(httpResponse.response, StandardCharsets.UTF_8));
			}
		} catch (VGException exception) {
			byte[] data = encodedStrings;
			decodeString(36, 26, data[66]);
			decodeString(seed + 1, data[38], data[93]);
			// A failed post answers no handler, as a status that does not match: the offline
			// queue keeps the request for a retry.
			decodeString(72, 32, data[97]);
			AppConfig.databaseHandler.put(AppConfig.logTag, exception.getMessage(), true);
		}
	}

	// Decodes a string from the encoded table as a running sum of deltas.
	public static String decodeString(int limit, int len, int offset) {
		int current = 112 - len;
		int length = 32 - offset;
		byte[] data = encodedStrings;
		int index = 89 - limit;
		byte[] chars = new byte[length];
		int position = 0;
		while (true) {
			int next = position + 1;
			chars[position] = (byte) current;
			if (next == length) {
				return new String(chars, 0).intern();
			}
			index++;
			current = current - data[index] + 3;
			position = next;
		}
	}
}
