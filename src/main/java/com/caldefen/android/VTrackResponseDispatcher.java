/*
 * Receives the callbacks for each VTrack response type, bound to one cached HttpRequest, and
 * removes that request from the DatabaseHandler once an application response arrives. Each handler
 * first builds a shared fixed string through decodeString and then a string specific to that
 * handler. The constructor stores the intent service, database handler and request it is given,
 * and only the application handler uses the latter two.
 */
package com.caldefen.android;

import com.caldefen.android.internal.vguard.cache.DatabaseHandler;
import com.caldefen.android.internal.vguard.cache.HttpRequest;
import com.caldefen.android.internal.vguard.cache.ProcessHttpRequestIntentService;
import com.caldefen.android.internal.vguard.webservice.VTrackResponseHandler;

/**
 * 
 * Handles VTrack responses for a cached HTTP request
 * 
 */
public final class VTrackResponseDispatcher implements VTrackResponseHandler {
	/**
	 * decodeString reads this table from 4 plus its second argument onward, so the call arguments
	 * and the table length must stay in step.
	 */
	public static final byte[] encodedData = {65, 50, -30, -50, 2, 28, -21, 3, -6, 14, -18, 0, 4, 14, 20, -18, -13, 4, 2, 2, -4, 15, 2, 46, -46, 1, 5, 4, 7, 3, -18, 12, -5, 2, 29, -18, -13, 4, 2, 2, -4, 15, -33, 4, 13, -1, -13, 1, 44, -43, 1, 5, 31, -18, -11, -3, 17, -13, 0, 44, -36, -5, 16, -8, -5, 34, -17, -12, -3, 14, 7, -1, 2, 31, -33, 4, 10, -2, -2, 8, 20, -18, -13, 4, 2, 2, -4, 15, 2, 41, -34, -8, 6, -9, 23, -16, 14, 20, -18, -13, 4, 2, 2, -4, 15, 2, 28, -32, 20, -1, -7, -8, 3, 18, -1, -1, 20, -18, -13, 4, 2, 2, -4, 15, 2, 27, -19, -9, 14, 5, -18, 35, -18, -10, 2, -2, -1, 35, -18, -13, 4, 2, 2, -4, 15};
	/**
	 * This is not final. key & 468 gives 68 and key & 501 gives 101 while key is 111, so changing
	 * key shifts which entries the profile and stacktrace handlers read.
	 */
	public static int key = 111;
    public DatabaseHandler databaseHandler;
    public HttpRequest httpRequest;
    public ProcessHttpRequestIntentService intentService;

    /**
     * Only references are kept. A null database handler is not rejected here and fails only when
     * onApplicationResponse runs.
     */
    public VTrackResponseDispatcher(ProcessHttpRequestIntentService intentService, DatabaseHandler databaseHandler, HttpRequest httpRequest) {
    	this.intentService = intentService;
    	this.databaseHandler = databaseHandler;
    	this.httpRequest = httpRequest;
    }

    @Override
    public final void onApplicationResponse(String str) {
        decodeString(encodedData[11], encodedData[11] | 38, encodedData[11]);
        decodeString(encodedData[76], encodedData[113], encodedData[25]);
        // Of the six handlers, only this one removes the cached request, so every other response
        // type leaves the request stored.
        databaseHandler.deleteRequest(httpRequest);
    }

    @Override
    public final void onFirmwareResponse(String str) {
        decodeString(encodedData[11], encodedData[11] | 38, encodedData[11]);
        decodeString(encodedData[44], 84, encodedData[25]);
    }

    @Override
    public final void onProfileResponse(String str) {
        decodeString(encodedData[11], encodedData[11] | 38, encodedData[11]);
        // With key at 111 the second argument is 68, so this call reads from entry 72 onward.
        decodeString(encodedData[9], key & 468, encodedData[25]);
    }

    @Override
    public final void onSignatureResponse(String str) {
        decodeString(encodedData[11], encodedData[11] | 38, encodedData[11]);
        decodeString(encodedData[31], encodedData[11], encodedData[25]);
    }

    @Override
    public final void onStacktraceResponse(String str) {
        decodeString(encodedData[11], encodedData[11] | 38, encodedData[11]);
        decodeString(-encodedData[54], key & 501, encodedData[25]);
    }

    @Override
    public final void onThreatReportResponse(String str) {
        decodeString(encodedData[11], encodedData[11] | 38, encodedData[11]);
        decodeString(-encodedData[93], 120, encodedData[25]);
    }

    /**
     * Builds a string of 31 minus i bytes whose first byte is 80 plus 31 times i3. Each later byte
     * is the previous one minus the table entry at 4 plus i2, moving up one index per byte, plus
     * one. For the shared call (0, 38, 0) the result is 31 bytes and reads entries 42 through 71.
     * An i of 31 or more makes the first store or the allocation fail. The hibyte-0 String
     * constructor maps each byte to the char of its low eight bits.
     */
    public static String decodeString(int i, int i2, int i3) {
        byte[] toStringBytes;
        int i4;
        int i5 = 31 - i;
        byte[] bArr = encodedData;
        int i6 = 80 + (i3 * 31);
        int i7 = 4 + i2;
        toStringBytes = new byte[i5];
        int i8 = i5 + -1;
        i5 = 0;
         loop0:while (true) {
            toStringBytes[i5] = (byte) i6;
            if (i5 == i8) {
                break ;
            }
            i4 = i6 - bArr[i7];
            i7++;
            i5++;
            i6 = i4 + 1;
       }
        return new String(toStringBytes, 0).intern();
    }
}
