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

/**
 * Gets the application profile and passes it to the response handler.
 */
public final class ProfileTask implements Runnable {

	/**
	 * Shared by the decode arguments in run(); changing it shifts every string that run() builds
	 * from it.
	 */
	public static int seed = 37;

	/**
	 * Holds the text this class uses as running deltas, which decodeString reads by position.
	 * Editing any entry changes every string that passes over that entry.
	 */
	public static final byte[] encodedStrings = {0, -69, 94, -24, 2, -3, -9, 3, 3, -7, -2, 15, -36, 34, -3, -9, 3, 3,
			-7, 1, -3, 19, -14, 0, 2, 5, -7, -71, 71, -2, 15, -36, 34, -3, -9, 3, 3, -7, -69, 84, -12, 10, -13, -4, 3,
			-1, -14, -57, 11, -2, 30, -17, 2, 8, -20, 14, -3, -15, 18, 13, 4, -13, -6, 2, 2, -3, -9, 3, 3, -7, -38, 2,
			-3, -9, 3, 3, -7, -69, 68, 11, 8, -9, -2, 3, -14, 3, 1, -1, -68, 67, 12, -1, 6, -15, 9, 6, -84, 73, 10,
			-83, 78, 1, 5, -84, 66, -1, 18, -14, -47, -2, -20, 70, 9, 3, -5, -12, 19};

	public VTrackWebService webService;
	public List params;
	public Context context;
	public VTrackResponseHandler responseHandler;

	public ProfileTask(VTrackWebService webService,
	                   List params,
	                   Context context,
	                   VTrackResponseHandler responseHandler) {
		this.webService = webService;
		this.params = params;
		this.context = context;
		this.responseHandler = responseHandler;
	}

	@Override
	public final void run() {
		// Only VGException is caught, so runtime exceptions propagate and the response handler is
		// then not called.
		try {
			byte[] data = encodedStrings;
			// The results of these two calls are discarded.
			decodeString(data[50] + 1, 44, data[50] + 1);
			decodeString(-data[51], data[55], -data[54]);
			String response = null;
			if (params != null) {
				byte first = data[0];
				// The separator length is computed from the first table entry so that it stays in
				// step with the table.
				int separatorIndex = first | 0x28;
				final String paramString = URLEncodedUtils.format(params, decodeString(first, separatorIndex, separatorIndex + 2));
				Response resp = SecureHttpUrlConnection.get_urlconnection(AppConfig.serverUrl, decodeString(data[25], 59, seed + 2) + paramString, context, null);

				final String actual = "" + resp.responseCode;
				int statusIndex = seed + 3;
				// A status code counts as success when its decimal text starts with the decoded
				// prefix. A non-matching code yields a null response.
				if (actual.startsWith(decodeString(data[89], statusIndex, statusIndex | 6))) {
					response = new String(resp.response, StandardCharsets.UTF_8);
				} else {
					response = null;
				}

				// A failed validity check both clears the response and writes a log entry through
				// the database handler.
				if (!VTrackWebService.isValid(response)) {
					response = null;
					AppConfig.databaseHandler.put(AppConfig.logTag, decodeString(data[25], data[104], data[0]), true);
				}
			} else {
				byte pathIndex = data[45];
				Response resp = SecureHttpUrlConnection.get_urlconnection(AppConfig.serverUrl, decodeString(data[25], pathIndex, pathIndex & 0x28), context, null);
				final String actual = "" + resp.responseCode;
				int statusIndex = seed + 3;
				if (actual.startsWith(decodeString(data[89], statusIndex, statusIndex | 6))) {
					response = new String(resp.response, StandardCharsets.UTF_8);
				} else {
					response = null;
				}

				if (!VTrackWebService.isValid(response)) {
					response = null;
					AppConfig.databaseHandler.put(AppConfig.logTag, decodeString(data[25], data[104], data[0]), true);
				}
			}

			// On success or on a failed check the handler is called, with null when nothing valid
			// arrived. After a VGException it is not called.
			responseHandler.onProfileResponse(response);

		} catch (VGException exception) {
			byte[] data = encodedStrings;
			decodeString(data[50] + 1, 44, data[50] + 1);
			decodeString(data[55], data[25], seed);
			AppConfig.databaseHandler.put(AppConfig.logTag, exception.getMessage(), true);
		}
	}

	// Decodes a string from the encoded table as a running sum of deltas.
	public static String decodeString(int offset, int len, int limit) {
		int current = 117 - offset;
		byte[] data = encodedStrings;
		int length = 47 - limit;
		int index = len + 4;
		byte[] chars = new byte[length];
		int position = 0;
		while (true) {
			int next = position + 1;
			chars[position] = (byte) current;
			index++;
			if (next == length) {
				// The single-byte String constructor widens each byte with a zero high byte, so
				// only 8-bit characters come out.
				return new String(chars, 0).intern();
			}
			current += data[index];
			position = next;
		}
	}
}
