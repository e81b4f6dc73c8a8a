/*
 * Handles the callback for each kind of VTrack web-service response on behalf of one queued
 * HttpRequest from ProcessHttpRequestIntentService. Every callback builds two strings with
 * decodeString. Only onThreatReportResponse changes state, deleting the request it was built with
 * from the DatabaseHandler; the other response kinds leave their stored request in place.
 */
package com.caldefen.android;

import com.caldefen.android.internal.vguard.cache.DatabaseHandler;
import com.caldefen.android.internal.vguard.cache.HttpRequest;
import com.caldefen.android.internal.vguard.cache.ProcessHttpRequestIntentService;
import com.caldefen.android.internal.vguard.webservice.VTrackResponseHandler;
import com.caldefen.android.vguard.VGException;

public final class ProcessResponseHandler implements VTrackResponseHandler {

    /**
     * Public and non-final, and used as a bit pattern: maxLength | 96 is a decodeString argument
     * in onThreatReportResponse. With 23 that argument is 119, so reading starts at table index
     * 124.
     */
    public static int maxLength = 23;

    public static final byte[] encodedStrings = {104, -95, 125, -12, 2, 28, -21, 3, -6, 14, -18, 0, 4, 14, 20, -18, -13, 4, 2, 2, -4, 15, 2, 46, -46, 1, 5, 4, 7, 3, -18, 12, -5, 2, 29, -18, -13, 4, 2, 2, -4, 15, -33, 4, 13, -1, -13, 1, 44, -43, 1, 5, 31, -18, -11, -3, 17, -13, 0, 44, -36, -5, 16, -8, -5, 34, -17, -12, -3, 14, 7, -1, 2, 31, -33, 4, 10, -2, -2, 8, 20, -18, -13, 4, 2, 2, -4, 15, 2, 41, -34, -8, 6, -9, 23, -16, 14, 20, -18, -13, 4, 2, 2, -4, 15, 2, 28, -32, 20, -1, -7, -8, 3, 18, -1, -1, 20, -18, -13, 4, 2, 2, -4, 15, 2, 27, -19, -9, 14, 5, -18, 35, -18, -10, 2, -2, -1, 35, -18, -13, 4, 2, 2, -4, 15};

    public DatabaseHandler handler;

    public ProcessHttpRequestIntentService service;

    public HttpRequest request;

    public ProcessResponseHandler(ProcessHttpRequestIntentService processHttpRequestIntentService, DatabaseHandler databaseHandler, HttpRequest httpRequest) {
        this.service = processHttpRequestIntentService;
        this.handler = databaseHandler;
        this.request = httpRequest;
    }

    @Override
    public final void onProfileResponse(String str) {
        byte[] bArr = encodedStrings;
        int i = bArr[11];
        decodeString(i, i | 37, bArr[25]);
        decodeString(bArr[9], 67, bArr[11]);
    }

    @Override
    public final void onStacktraceResponse(String str) {
        byte[] bArr = encodedStrings;
        int i = bArr[11];
        decodeString(i, i | 37, bArr[25]);
        decodeString(-bArr[54], 100, bArr[11]);
    }

    @Override
    public final void onFirmwareResponse(String str) {
        byte[] bArr = encodedStrings;
        int i = bArr[11];
        decodeString(i, i | 37, bArr[25]);
        decodeString(bArr[44], 83, bArr[11]);
    }

    @Override
    public final void onThreatReportResponse(String str) {
        byte[] bArr = encodedStrings;
        int i = bArr[11];
        decodeString(i, i | 37, bArr[25]);
        decodeString(-bArr[93], maxLength | 96, bArr[11]);
        // The threat-report response is the only case that removes the stored request from the
        // database.
        this.handler.deleteRequest(this.request);
    }

    @Override
    public final void onSignatureResponse(String str) throws VGException {
        byte[] bArr = encodedStrings;
        int i = bArr[11];
        decodeString(i, i | 37, bArr[25]);
        decodeString(bArr[31], bArr[45], bArr[11]);
    }

    @Override
    public final void onApplicationResponse(String str) {
        byte[] bArr = encodedStrings;
        int i = bArr[11];
        decodeString(i, i | 37, bArr[25]);
        decodeString(bArr[76], bArr[56], bArr[11]);
    }

    /**
     * Builds 31 - i chars from start value 111 - (i3 * 31); each next byte subtracts the table
     * entry and adds 1. Because i4 is bumped before each byte, reading begins at index i2 + 5. For
     * example i = 0 gives 31 chars, i3 = 1 starts at value 80, and an i of 31 or more throws.
     * Results are interned, so equal strings share one instance.
     */
    public static String decodeString(int i, int i2, int i3) {
        int i4 = i2 + 4;
        int i5 = 111 - (i3 * 31);
        byte[] bArr = encodedStrings;
        byte[] bArr2 = new byte[(31 - i)];
        int length = bArr2.length - 1;
        int i6 = -1;
        while (true) {
            i6++;
            i4++;
            bArr2[i6] = (byte) i5;
            if (i6 == length) {
                return new String(bArr2, 0).intern();
            }
            i5 = (i5 - bArr[i4]) + 1;
        }
    }
}
