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
 * Gets the application signature and passes it to the response handler.
 */
public final class SignatureTask implements Runnable {

	/**
	 * Mixed into the decode arguments through bitwise OR; changing it alters the decoded strings.
	 */
	public static int seed = 1;

	/**
	 * Running deltas for decodeString; each step also adds 1 to the delta.
	 */
	public static final byte[] encodedStrings = {1, 35, -23, 103, 30, 3, 0, -85, 85, -74, 65, 3, -58, -27, 78, -2, -28,
			21, -3, 6, -14, 18, 0, -4, -14, -20, 18, 13, -4, -2, -2, 4, -15, -70, 68, 12, -1, -4, 2, -83, -2, -15, -58,
			10, 0, -4, 18, -15, -1, 1, 4, -8, -72, 70, -3, 14, -34, 21, -3, 6, -14, 18, 0, -4, -14, -70, 83, -13, 9,
			-14, -5, 2, -11, -3, 6, -14, 18, 0, -4, -14, -55, 60, -12, 18, -16, 13, 0, -3, 29, -18, 1, 7, -21, 13, -4,
			-16, 17, 12, 3, -14, -7, 1, -11, -3, 6, -14, 18, 0, -4, -14, -55, 60, -12, 18, -16, 13, 0, -54, -3, 14,
			-34, 21, -3, 6, -14, 18, 0, -4, -14};

	public VTrackWebService webService;
	public List params;
	public Context context;
	public VTrackResponseHandler responseHandler;

	public SignatureTask(VTrackWebService webService,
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
		// Declared outside the try so that the finally block can pass whatever value was reached.
		String response = null;
		try {
			byte[] data = encodedStrings;
			decodeString(data[66] - 1, seed | 0x1e, data[17]);
			decodeString(seed | 0x26, data[96], -data[51]);
			// With params, the encoded parameters are appended to the decoded path. Without them,
			// a fixed path is requested.
			if (params != null) {
				byte separatorStart = data[1];
				byte separatorOffset = data[6];
				final String paramString = URLEncodedUtils.format(params, decodeString(separatorStart, separatorOffset, separatorOffset | 0x20));
				Response httpResponse = SecureHttpUrlConnection.get_urlconnection(AppConfig.serverUrl, decodeString(0x60 | seed, data[38], -data[25]) + paramString, context, null);
				final String actual = "" + httpResponse.responseCode;
				// A response body is kept only when the status text begins with the decoded
				// prefix.
				if (actual.startsWith(decodeString(data[1], seed | 0x42, data[1] + 1))) {
					response = new String(httpResponse.response, StandardCharsets.UTF_8);
				} else {
					response = null;
				}
			} else {
				Response httpResponse = SecureHttpUrlConnection.get_urlconnection(AppConfig.serverUrl, decodeString(seed | 0x42, data[38], data[17]), context, null);
				final String actual = "" + httpResponse.responseCode;
				if (actual.startsWith(decodeString(data[1], seed | 0x42, data[1] + 1))) {
					response = new String(httpResponse.response, StandardCharsets.UTF_8);
				} else {
					response = null;
				}
			}
			// Unlike ProfileTask, a failed validity check is not logged here.
			if (!VTrackWebService.isValid(response)) {
				response = null;
			}
		} catch (VGException exception) {
			byte[] data = encodedStrings;
			decodeString(data[66] - 1, seed | 0x1e, data[17]);
			decodeString(seed | 0x70, data[55], seed | 0x18);
			AppConfig.databaseHandler.put(AppConfig.logTag, exception.getMessage(), true);
		} finally {
			// The handler is always notified, with null when no valid signature was received.
			try {
				responseHandler.onSignatureResponse(response);
			} catch (VGException exception) {
				byte[] data = encodedStrings;
				decodeString(data[66] - 1, seed | 0x1e, data[17]);
				decodeString(seed | 0x70, data[55], seed | 0x18);
				byte prefixStart = data[36];
				AppConfig.databaseHandler.put(AppConfig.logTag, decodeString(prefixStart, prefixStart & 0x25, data[6]) + exception.getMessage(), true);
			}
		}
	}

	// Decodes a string from the encoded table as a running sum of deltas.
	public static String decodeString(int offset, int len, int limit) {
		byte[] data = encodedStrings;
		int length = 37 - limit;
		int index = offset + 4;
		int current = 117 - len;
		byte[] chars = new byte[length];
		int last = length - 1;
		int position = 0;
		while (true) {
			chars[position] = (byte) current;
			int next = position + 1;
			if (position == last) {
				return new String(chars, 0).intern();
			}
			index++;
			current = current + data[index] + 1;
			position = next;
		}
	}
}
