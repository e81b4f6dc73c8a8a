/*
 * Posts a payload to AppConfig.serverUrl on a worker thread and reports the outcome through a
 * ResponseCallback. A status of exactly 200 calls onSuccess with the response body. Any other
 * status, a null response or a VGException calls onError with a decoded prefix. The status or
 * failure is also written to the database log. A null or empty payload sends nothing and fires
 * neither callback.
 */
package com.caldefen.android;

import android.content.Context;
import android.text.TextUtils;

import com.caldefen.android.internal.vguard.webservice.VTrackWebService;
import com.caldefen.android.secure.net.Response;
import com.caldefen.android.secure.net.SecureHttpUrlConnection;
import com.caldefen.android.vguard.VGException;

public final class ServerPostTask implements Runnable {

    public Context context;
    public String payload;
    public ResponseCallback callback;
    public VTrackWebService webService;
    public String logTag;
	/**
	 * A mutable static that feeds both the seed and the length passed to decodeString, so changing
	 * it changes logTag and the no-response message.
	 */
	public static int offset = 34;
	public static final byte[] encodedTable = {3, -120, 0, -53, 84, -12, 10, -13, -4, 3, 82, -13, 14, -3, -1, -1, 5, -14, -34, 44,
            -11, 1, -43, -26, 15, 0, -4, -3, -6, -2, 19, -11, 6, -1, -63, 59, 9, -4, -1, 82, -13, 14, -3, -1, -1, 5,
            -14, -69, 73, 10, -83, 78, 7, -9, 0, -12, 10, -13, -4, 19, -71, 60, 5, 6, -15, 7, -61, 70, -5, -12, -3, 19,
            -15, -2, 5, -3, -2, 8, -62, 54, 3, 13, -70, 56, 19, -21, 2, 11, 4, -11, 6, -1, -2, -3, 10, 1, -12, 10, -13,
            -4, 19, -71, 60, 5, 6, -15, 7, -61, 70, -5, -12, -3, 19, -15, -2, 5, -3, -2, 8, -62, 54, 3, 13, -70, 56, 19,
            -21, 2, 11, 4, -11, 6, -1, -2, -3, 10, 1, -58, -2, 30, -17, 2, 8, -20, 14, -3, -15, 18, 13, 4, -13, -6, 2};

	// Builds an obfuscated string by accumulating the deltas stored in encodedTable.
	public static String decodeString(int seed, int key, int length) {
		// The first byte is 116 - key and the result holds length + 1 bytes. index is incremented
		// before each read, so deltas start at table[seed + 5] and are added with no extra
		// constant.
		int value = 116 - key;
		byte[] table = encodedTable;
		int index = seed + 4;
		// length -1 gives an empty array and throws at the first store; length 0 returns one
		// character without reading the table.
		int size = length + 1;
		byte[] strBytes = new byte[size];
		int endPoint = size - 1;
		int position = 0;
		while (true) {
			strBytes[position] = (byte) value;
			int position2 = position + 1;
			if (position == endPoint) {
				return new String(strBytes, 0).intern();
			}
			index++;
			value += table[index];
			position = position2;
		}
	}

	public ServerPostTask(VTrackWebService webService, String payload, Context context, ResponseCallback callback) {
		this.webService = webService;
		this.payload = payload;
		this.context = context;
		this.callback = callback;
		// logTag is built once per task here and reused both as a request argument and as the
		// prefix of every log line in run.
		int seed = offset | 0x10;
		byte key = encodedTable[2];
		this.logTag = decodeString(seed, key, key | 0x29);
	}

	@Override
	public final void run() {
		byte[] table = encodedTable;
		decodeString(133, table[139], table[24]);
		new StringBuilder().append(this.logTag).append(decodeString(table[14], table[4], table[32]));
		try {
			// TextUtils.isEmpty is true for both null and "", so neither case makes a request or
			// calls either callback.
			if (!TextUtils.isEmpty(this.payload)) {
				byte key = table[30];
				Response response = SecureHttpUrlConnection.post_urlconnection(AppConfig.serverUrl, this.logTag,
						decodeString(key, key, table[24]), this.payload, this.context, null);
				// A null response is logged and reported through onError.
				if (response != null) {
					int responseCode = response.responseCode;
					decodeString(133, table[139], table[24]);
					new StringBuilder().append(this.logTag).append(decodeString(table[16], table[4], table[12])).append(responseCode);
					AppConfig.databaseHandler.addLog(AppConfig.logTag,
							this.logTag + decodeString(table[16], table[4], table[12]) + responseCode, true);
					// Only exactly 200 succeeds. Any other code, including other 2xx codes, goes
					// to onError with the numeric code appended after the log entry is written.
					if (responseCode != 200) {
						byte errorKey = table[2];
						this.callback.onError(decodeString(91, errorKey, errorKey | 0x2a) + String.valueOf(responseCode));
						return;
					}
					// new String(byte[]) decodes with the platform default charset, which is UTF-8
					// on Android.
					this.callback.onSuccess(new String(response.response));
				} else {
					decodeString(133, table[139], table[24]);
					byte noResponseKey = table[4];
					new StringBuilder().append(this.logTag).append(decodeString(offset, noResponseKey, noResponseKey & 0x38));
					byte logKey = table[4];
					AppConfig.databaseHandler.addLog(AppConfig.logTag,
							this.logTag + decodeString(offset, logKey, logKey & 0x38), true);
					byte errorKey = table[2];
					this.callback.onError(decodeString(91, errorKey, errorKey | 0x2a) + this.logTag + decodeString(offset, logKey, logKey & 0x38));
				}
			}
		} catch (VGException e) {
			// onError is called before the log write here, the reverse of the order used on the
			// non-200 path.
			byte errorKey = table[2];
			this.callback.onError(decodeString(91, errorKey, errorKey | 0x2a) + e.getMessage());
			decodeString(133, table[139], table[24]);
			AppConfig.databaseHandler.addLog(AppConfig.logTag,
					this.logTag + decodeString(table[30], table[4], table[2]) + e.getMessage(), true);
		}
	}
}
