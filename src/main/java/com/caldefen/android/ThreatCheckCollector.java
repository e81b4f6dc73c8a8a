/*
 * Builds four threat checkers and runs them in a fixed order, merging their findings into one
 * list. Their inputs are the Android context, a shared NativeThreatsChecker, the constructor's
 * JSON, and string lists parsed from AppConfig.configJson. The constructor calls parseThreatConfig
 * first, so its ThreatConfig, which can be null, is passed to RootDetector and NativeCheck.
 * check() writes a decoded stage string to AppConfig.recordKey through AppConfig.databaseHandler
 * before the first checker and after each one. Every JSON key and stage string comes from
 * decodeString reading deltas out of encodedData.
 */
package com.caldefen.android;

import android.content.Context;

import com.caldefen.android.internal.vguard.cache.DatabaseHandler;
import com.caldefen.android.internal.vguard.engine.NativeThreatsChecker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ThreatCheckCollector implements ThreatChecker {
    /**
     * This value is mutable and feeds several decode offsets. Changing it shifts where in
     * encodedData those strings are read, and so changes the JSON keys and stage strings produced.
     */
    public static int decodeSeed = 217;
    public BuildTagScanner rootChecks;
    public RootDetector hookChecks;
    public AppThreatScanner configChecks;
    public NativeCheck nativeChecks;
    public static final byte[] encodedData = {120, -123, -120, 99, 0, 7, 13, -11, 21, -20, 4, 16, -11, 21, 0, -13, 7, 14, -15, 17, -17, 14, -9, 0, 24, -1, -5, -3, 17, -15, 17, -17, 14, -9, 18, 4, -11, 80, -74, 9, -15, 19, -5, 78, -15, -7, 28, -49, -32, 7, 13, -11, 33, 0, 20, -35, 5, 4, -6, 77, -66, -9, 3, 11, 5, 2, -3, 23, -2, -7, -1, 16, -8, 4, -3, 9, 10, 0, -13, 2, -1, -23, -15, 19, -5, 31, -29, 11, 36, -35, 5, 4, -6, 18, 4, -11, 54, 28, -81, 1, 21, -15, 0, 17, 3, 70, -74, 9, -15, 19, -5, 78, -15, 19, -65, -3, 5, 4, -6, 0, 24, -7, 1, 7, 1, 8, -15, 17, -17, 14, -9, 18, 4, -11, 80, -74, 9, -15, 19, -5, 78, -15, -7, 28, -48, -27, 2, -3, 17, 3, 23, -2, 19, -49, 14, -1, 10, 35, -35, 5, 4, -6, 77, -66, -9, 3, 11, 0, 24, 0, -13, 2, -1, 4, -13, 50, -27, -17, 21, 29, -42, 5, 4, 37, -39, 6, 3, 47, -47, 2, 19, -22, 65, 0, 24, 0, -13, 7, 14, -15, 17, -17, 14, -9, 18, 4, -11, 80, -74, 9, -15, 19, -5, 78, -15, -7, 28, -49, -32, 7, 13, -11, 31, -28, 16, -11, 49, -35, 5, 4, -6, 77, -66, -9, 3, 11, -27, 2, -3, 50, -31, -13, 17, 4, -15, 13, -4, 3, 4, -13, 36, -27, 2, -3, 50, -31, -13, 17, 4, -15, 13, -4, 3, 44, -27, -17, 21, 41, -23, -15, 19, -5, 78, -15, 19, -66, -15, 5, 19, -17, 13, -4, 3, 53, 29, 18, 4, -11, 80, -74, 9, -15, 19, -5, 78, -15, -7, 28, -43, -18, -9, -9, 24, -15, 15, 36, -35, 5, 4, -6, 77, -66, -9, 3, 11};

    @Override
    public final List check() {
        DatabaseHandler handler = AppConfig.databaseHandler;
        String key = AppConfig.recordKey;
        byte[] data = encodedData;
        // With decodeSeed 217, 217 & 0x3E0 is 192. The decoder then starts reading at index 285 -
        // 192 = 93.
        handler.updateRecord(key, decodeString(data[76], decodeSeed & 0x3e0, -data[184]), true);
        ArrayList list = new ArrayList<>();
        list.addAll(this.rootChecks.check());
        byte stageByte = data[4];
        // data[4] is 0, so the offset is 0 | 0x9A = 154, and reading starts at index 285 - 154 =
        // 131.
        AppConfig.databaseHandler.updateRecord(AppConfig.recordKey, decodeString(stageByte, stageByte | 0x9a, -data[184]), true);
        list.addAll(this.hookChecks.check());
        AppConfig.databaseHandler.updateRecord(AppConfig.recordKey, decodeString(data[10], -data[98], -data[184]), true);
        list.addAll(this.nativeChecks.check());
        // 217 | 0x22 gives 251, so deltas start at index 285 - 251 = 34.
        AppConfig.databaseHandler.updateRecord(AppConfig.recordKey, decodeString(data[185], decodeSeed | 0x22, -data[184]), true);
        list.addAll(this.configChecks.check());
        AppConfig.databaseHandler.updateRecord(AppConfig.recordKey, decodeString(data[185], data[4], -data[184]), true);
        decodeString(data[41], data[19], data[4]);
        return list;
    }

    public ThreatCheckCollector(Context context, NativeThreatsChecker checker, JSONObject object) {
        ThreatConfig threatConfig = this.parseThreatConfig();
        this.configChecks = new AppThreatScanner(context, object);
        this.rootChecks = new BuildTagScanner();
        this.hookChecks = new RootDetector(context, threatConfig);
        this.nativeChecks = new NativeCheck(context, threatConfig, checker);
    }

    // Rebuilds a string: each byte is the previous one minus the next table delta, plus two.
    public static String decodeString(int lengthDelta, int offset, int start) {
        // The result has 37 - lengthDelta bytes. lengthDelta must stay at or below 36 for the
        // first write to succeed.
        int length = 37 - lengthDelta;
        int value = start + 76;
        // offset counts back from index 285, and the deltas are then read forward from that point.
        // For example, offset 0 starts at 285, and offset 281 starts at 4.
        int index = 285 - offset;
        byte[] data = encodedData;
        byte[] bytes = new byte[length];
        int last = length - 1;
        int position = 0;

        while (true) {
            bytes[position] = (byte) value;
            if (position == last) {
                return (new String(bytes, 0)).intern();
            }

            position++;
            // Each step subtracts the next delta and adds 2. For example, value 100 with delta 7
            // gives 95; the byte cast later keeps only the low 8 bits.
            int next = value - data[index];
            index++;
            value = next + 2;
        }
    }

    /**
     * Parses the six string lists of one section of AppConfig.configJson into a ThreatConfig. It
     * returns null if configJson is null, and also if the section or any of its six arrays is
     * absent, because org.json throws JSONException from getJSONObject and getJSONArray. result is
     * assigned only after all six arrays have been fetched, so a partly filled config is never
     * returned.
     */
    private ThreatConfig parseThreatConfig() {
        JSONObject root = AppConfig.configJson;
        ThreatConfig result = null;
        if (root != null) {
            try {
                byte[] data = encodedData;
                JSONObject section = root.getJSONObject(decodeString(data[24], data[226], data[185]));
                if (section != null) {
                    JSONArray firstArray = section.getJSONArray(decodeString(data[85] - 1, 118, -data[184]));
                    // 217 & 0x3F is 25, so this call and the next one produce strings of the same
                    // length, 37 - 25 = 12. They read from different offsets, 92 and 262.
                    JSONArray secondArray = section.getJSONArray(decodeString(decodeSeed & 0x3f, 92, -data[184]));
                    JSONArray thirdArray = section.getJSONArray(decodeString(decodeSeed & 0x3f, 262, -data[184]));
                    JSONArray fourthArray = section.getJSONArray(decodeString(data[24], 166, -data[184]));
                    byte keyByte = data[19];
                    // data[19] is 17, and 17 | 0x108 is 281, so reading starts at index 285 - 281
                    // = 4.
                    JSONArray fifthArray = section.getJSONArray(decodeString(keyByte, keyByte | 0x108, -data[184]));
                    // Here the offset is 217 + 4 = 221, which starts reading at index 64, and the
                    // start value comes from a table byte plus one.
                    JSONArray sixthArray = section.getJSONArray(decodeString(data[41], decodeSeed + 4, data[183] + 1));
                    result = new ThreatConfig();
                    result.firstEntries = toStringArray(firstArray);
                    result.secondEntries = toStringArray(secondArray);
                    result.thirdEntries = toStringArray(thirdArray);
                    result.fourthEntries = toStringArray(fourthArray);
                    result.fifthEntries = toStringArray(fifthArray);
                    result.sixthEntries = toStringArray(sixthArray);
                }
            } catch (JSONException exception) {
                byte[] data = encodedData;
                decodeString(data[24], 204, data[4]);
                new StringBuilder().append(decodeString(data[11], data[183], -data[145])).append(exception.getMessage());
            }
        }

        // The result is null, or a ThreatConfig whose six entry fields each come from
        // toStringArray.
        return result;
    }

    /**
     * Returns null for a null or empty array, and never returns a zero-length array. If getString
     * throws for an element, that slot stays null and the loop goes on to the next index.
     */
    public static String[] toStringArray(JSONArray array) {
        String[] strings;
        if (array != null && array.length() > 0) {
            strings = new String[array.length()];
            for (int i = 0; i < array.length(); i++) {
                try {
                    strings[i] = array.getString(i);
                } catch (JSONException exception) {
                    byte[] data = encodedData;
                    decodeString(data[24], 204, data[4]);
                    StringBuilder builder = new StringBuilder();
                    byte keyByte = data[11];
                    builder.append(decodeString(keyByte, keyByte | 0x60, -data[145])).append(exception.getMessage());
                }
            }
        } else {
            strings = null;
        }

        return strings;
    }
}
