/*
 * Receives the callbacks for each VTrack response type, bound to one cached HttpRequest, and
 * removes that request from the DatabaseHandler once a stacktrace response arrives. Each handler
 * first builds a shared fixed string through decodeString and then a string specific to that
 * handler. The constructor stores the intent service, database handler and request it is given,
 * and only the stacktrace handler uses the latter two.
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
public final class VTrackRequestRelay implements VTrackResponseHandler {
	/**
	 * decodeString reads this table from 4 plus its first argument onward, so the call arguments
	 * and the table length must stay in step.
	 */
	public static final byte[] encodedData = {124, 115, -53, -128, -2, -28, 21, -3, 6, -14, 18, 0, -4, -14, -20, 18, 13, -4, -2, -2, 4, -15, -2, -46, 46, -1, -5, -4, -7, -3, 18, -12, 5, -2, -29, 18, 13, -4, -2, -2, 4, -15, 33, -4, -13, 1, 13, -1, -44, 43, -1, -5, -31, 18, 11, 3, -17, 13, 0, -44, 36, 5, -16, 8, 5, -34, 17, 12, 3, -14, -7, 1, -2, -31, 33, -4, -10, 2, 2, -8, -20, 18, 13, -4, -2, -2, 4, -15, -2, -41, 34, 8, -6, 9, -23, 16, -14, -20, 18, 13, -4, -2, -2, 4, -15, -2, -28, 32, -20, 1, 7, 8, -3, -18, 1, 1, -20, 18, 13, -4, -2, -2, 4, -15, -2, -27, 19, 9, -14, -5, 18, -35, 18, 10, -2, 2, 1, -35, 18, 13, -4, -2, -2, 4, -15};
	/**
	 * This is not final. The stacktrace handler passes key >>> 1, which is 101 while key is 202,
	 * so changing key shifts which entries that call reads.
	 */
	public static int key = 202;
    public DatabaseHandler databaseHandler;
    public HttpRequest httpRequest;
    public ProcessHttpRequestIntentService intentService;
    
    /**
     * Only references are kept. A null database handler is not rejected here and fails only when
     * onStacktraceResponse runs.
     */
    public VTrackRequestRelay(ProcessHttpRequestIntentService intentService, DatabaseHandler databaseHandler, HttpRequest httpRequest) {
    	this.intentService = intentService;
    	this.databaseHandler = databaseHandler;
    	this.httpRequest = httpRequest;
    }

    @Override
    public final void onApplicationResponse(String str) {
        decodeString(38, encodedData[45], encodedData[11]);
        decodeString(encodedData[10], encodedData[11], encodedData[133]);
    }

    @Override
    public final void onFirmwareResponse(String str) {
        decodeString(38, encodedData[45], encodedData[11]);
        decodeString(84, encodedData[11], encodedData[16]);
    }

    @Override
    public final void onProfileResponse(String str) {
        decodeString(38, encodedData[45], encodedData[11]);
        decodeString(68, encodedData[11], -encodedData[9]);
    }

    @Override
    public final void onSignatureResponse(String str) {
        decodeString(38, encodedData[45], encodedData[11]);
        decodeString(encodedData[11], encodedData[11], encodedData[67]);
    }

    @Override
    public final void onStacktraceResponse(String str) {
        decodeString(38, encodedData[45], encodedData[11]);
        decodeString(key >>> 1, encodedData[11], encodedData[54]);
        // Of the six handlers, only this one removes the cached request, so every other response
        // type leaves the request stored.
        databaseHandler.deleteRequest(httpRequest);
    }

    @Override
    public final void onThreatReportResponse(String str) {
        decodeString(38, encodedData[45], encodedData[11]);
        decodeString(120, encodedData[11], encodedData[93]);
    }

    /**
     * Builds a string of 31 minus i3 bytes whose first byte is 111 minus 31 times i2. Each later
     * byte is the previous one plus the table entry at 4 plus i, moving up one index per byte,
     * plus one. For the shared call (38, 1, 0) the result is 31 bytes and reads entries 42 through
     * 71. An i3 of 31 or more makes the first store or the allocation fail. The hibyte-0 String
     * constructor turns each byte into the char of its low eight bits.
     */
    public static String decodeString(int i, int i2, int i3) {
        byte[] toStringBytes;
        int i4;
        int i5 = 31 - i3;
        int i6 = 111 - (i2 * 31);
        byte[] bArr = encodedData;
        int i7 = 4 + i;
        toStringBytes = new byte[i5];
        int i8 = -1;
        i5 += -1;
         loop0:while (true) {
            i8 += 1;
            toStringBytes[i8] = (byte) i6;
            if (i8 == i5) {
                break ;
            }
            i4 = bArr[i7] + i6 + 1;
            i7++;
            i6 = i4;
       }
        return new String(toStringBytes, 0).intern();
    }
}
