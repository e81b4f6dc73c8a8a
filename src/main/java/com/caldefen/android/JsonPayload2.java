/*
 * Serializes name and value into a JSON object with two keys and returns it as a string. Both keys
 * are produced by decode and interned by the caller.
 */
package com.caldefen.android;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonPayload2
{
    public String name;
    public String value;
    
    /**
     * A null name or value leaves its key out, because Android's JSONObject.put removes the
     * mapping for a null value. After a JSONException, the method returns whatever was put before
     * the failure.
     */
    public final String toJson() {
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(decode(7, 1, 0).intern(), this.name);
            jsonObject.put(decode(-1, 0, 1).intern(), this.value);
            return jsonObject.toString();
        }
        catch (JSONException ex) {
            ex.printStackTrace();
            return jsonObject.toString();
        }
    }
    
    // Rebuilds an obfuscated string from the lookup table
    public static String decode(final int start, final int lengthSeed, final int seed) {
        // The output has lengthSeed * 2 + 9 bytes, so decode(7, 1, 0) gives 11 bytes and
        // decode(-1, 0, 1) gives 9. Unlike the other decode methods in this package, this one does
        // not intern its result.
        final byte[] bytes = new byte[lengthSeed * 2 + 9];
        int index = start + 4;
        int value = seed + 99;
        int position = 0;
        while (true) {
            final int next = position + 1;
            ++index;
            bytes[position] = (byte)value;
            if (next == bytes.length) {
                break;
            }
            value -= JsonPayload2.dataTable[index];
            position = next;
        }
        return new String(bytes, 0);
    }
    
    public static final byte[] dataTable;
    
    static {
        dataTable = new byte[] { 26, 73, -71, -26, -1, -17, 13, 6, -2, 6, -10, 5, -18, 2, -1, 5, 2, 8, -13, 19, -10, 5 };
    }
}
