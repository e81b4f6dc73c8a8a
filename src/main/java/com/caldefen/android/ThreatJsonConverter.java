/*
 * Turns a list of threat entries into a JSONArray holding one object per entry, each with the
 * class, info and name from BasicThreatInfo under three keys produced by decodeString.
 */
package com.caldefen.android;

import com.caldefen.android.internal.vguard.engine.BasicThreatInfo;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public final class ThreatJsonConverter extends JSONObject {

    /**
     * Each element must be a BasicThreatInfo or the cast throws ClassCastException; a null list
     * throws NullPointerException, and an empty list gives an empty array. With org.json, a null
     * getter value leaves that key out.
     */
    public static JSONArray toThreatJsonArray(List threats) throws JSONException {
        JSONArray array = new JSONArray();
        Iterator iterator = threats.iterator();

        while (iterator.hasNext()) {
            BasicThreatInfo info = (BasicThreatInfo) iterator.next();
            JSONObject object = new JSONObject();
            object.put(decodeString(encodedKeys[0], encodedKeys[17], 0).intern(), info.getThreatClass());
            object.put(decodeString(-1, 0, 1).intern(), info.getThreatInfo());
            object.put(
                    decodeString(10 & decodeKey, encodedKeys[0], encodedKeys[0] - 4).intern(),
                    info.getThreatName()
            );
            array.put(object);
        }

        return array;
    }

    // Decodes an obfuscated string from the encoded table.
    public static String decodeString(int indexKey, int valueKey, int lengthKey) {
        // lengthKey 0 gives 12 bytes and 1 gives 4; index is advanced before each read, so the
        // first entry used is encodedKeys[indexKey + 5], and each later byte is the previous minus
        // that entry plus 2.
        int length = 12 - 8 * lengthKey;
        int index = indexKey + 4;
        int value = valueKey + 105;
        byte[] result = new byte[length];
        int position = 0;

        while (true) {
            int next = position + 1;
            index += 1;
            result[position] = (byte) value;
            if (next == length) {
                break;
            }

            value = value - encodedKeys[index] + 2;
            position = next;
        }

        return new String(result, 0);
    }

    public static final byte[] encodedKeys = new byte[]{
            5, -8, 89, 96, -3, 10, -7, 15, -10, 10, 14, -8, 15, 6, -17, 34, -35, 11, 13, 30, -25
    };
    public static int decodeKey = 119;
}
