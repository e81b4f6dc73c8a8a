/*
 * Holds the outcome of one session (a token, session data, a list of reason strings, a label,
 * endpoint, app version and extra text) and converts it to and from bytes. serialize renders the
 * object to a string with a serializer built from the libs package and encodes it with a charset
 * name produced by decodeString. deserialize decodes bytes with that same charset name and parses
 * them back into a SessionReport.
 */
package com.jalvolia.zoom.sdk;

import com.jalvolia.zoom.sdk.libs.cj;

import java.util.ArrayList;

public class SessionReport implements ZoomEncryptStrings {
    private static int[] intArray = {};
    private static int flowState;
    private static int flowSeed = 1;
    String appVersion;
    String endpoint;
    String errorDetail;
    String extraInfo;
    String label;
    ArrayList<String> reasons;
    com.jalvolia.zoom.sdk.libs.as sessionInfo;
    String token;

    SessionReport(String token2, com.jalvolia.zoom.sdk.libs.as sessionInfo2, ArrayList<String> reasons2, String errorDetail2, String label2, String endpoint2, String appVersion2, String extraInfo2) {
        this.token = token2;
        this.sessionInfo = sessionInfo2;
        this.reasons = reasons2;
        this.errorDetail = null;
        this.label = label2;
        this.endpoint = endpoint2;
        this.appVersion = appVersion2;
        this.extraInfo = extraInfo2;
    }

    final byte[] serialize() throws Exception {
        // A new serializer is built on every call, so no serializer state is shared between calls.
        com.jalvolia.zoom.sdk.libs.ai serializer = new com.jalvolia.zoom.sdk.libs.ah().Ι().ι();
        String ios;
        // Constant condition; the else branch is never taken.
        if (3 != 16) {
            ios = serializer.ı(this, getClass());
        } else {
            flowState = (flowSeed + 53) % 128;
            if (flowState % 2 != 0) {
                ios = serializer.ı(com.jalvolia.zoom.sdk.libs.al.Ι);
                ((Object) null).hashCode();
            } else {
                ios = serializer.ı(com.jalvolia.zoom.sdk.libs.al.Ι);
            }
        }
        // deserialize uses the same decoded charset name, so bytes written here read back as the
        // same text.
        byte[] bytes = ios.getBytes(decodeString(new int[]{}, 5).intern());
        flowState = (flowSeed + 59) % 128;
        return bytes;
    }

    static SessionReport deserialize(byte[] data) throws Exception {
        Object parsed = new com.jalvolia.zoom.sdk.libs.ah().Ι().ι()
                .ι(new String(data, 0, data.length, decodeString(new int[]{}, 5).intern()), SessionReport.class);
        SessionReport sessionReport = (SessionReport) com.jalvolia.zoom.sdk.libs.bi.ı(SessionReport.class).cast(parsed);
        flowState = (flowSeed + 73) % 128;
        return sessionReport;
    }

    // Unpacks each int pair into four chars, runs them through the decoder and keeps the first length chars.
    private static String decodeString(int[] packed, int length) {
        char[] block;
        char[] output;
        int[] key;
        int pos;
        flowSeed = (flowState + 79) % 128;
        if (flowSeed % 2 == 0) {
            block = new char[2];
            output = new char[packed.length / 1];
            key = (int[]) intArray.clone();
            pos = 1;
        } else {
            block = new char[4];
            // On this path the output holds two chars per int, matching the four chars written for
            // each pair of ints.
            output = new char[packed.length << 1];
            key = (int[]) intArray.clone();
            pos = 0;
        }
        for (; pos < packed.length; pos += 2) {
            block[0] = (char) (packed[pos] >> 16);
            block[1] = (char) packed[pos];
            int next = pos + 1;
            block[2] = (char) (packed[next] >> 16);
            block[3] = (char) packed[next];
            cj.ɩ(block, key, false);
            // Pair index pos maps to output offset pos*2, so ints 2 and 3 fill chars 4 to 7.
            int out = pos << 1;
            output[out] = block[0];
            output[out + 1] = block[1];
            output[out + 2] = block[2];
            output[out + 3] = block[3];
        }
        // Only the first length chars are kept, and any chars past that point in the final block
        // are dropped.
        String str = new String(output, 0, length);
        flowState = (flowSeed + 29) % 128;
        return str;
    }

    public SessionReport() {}
}
