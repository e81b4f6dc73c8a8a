/*
 * Turns the native checker's listing of used ports into threats. The constructor reads two host
 * strings from a nested object of AppConfig.configJson. check() asks NativeThreatsChecker for the
 * listing, splits it into records and each record into three fields, and picks a threat name by
 * comparing the second field with decoded values. Records with three particular values are dropped
 * while the hotspot state check returns true. Every threat carries primaryHost and a details
 * string assembled from secondaryHost and the three fields.
 */
package com.caldefen.android;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.caldefen.android.internal.vguard.engine.NativeThreatsChecker;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class PortThreatScanner implements ThreatChecker {
    public static int key = 119;
    public static final byte[] DATA = {84, -125, 59, -26, -16, -2, 13, -78, 76, -7, 17, -17, 7, -76, 19, 7, -26, 48, 31, 3,
            2, -1, -48, 37, -3, -2, 8, 0, 1, -9, -1, 3, 2, -1, -57, -26, 0, 0, 0, 0, 0, 1, -2, -14, -3, 3, -2, 0, 0, 4,
            -9, 0, 4, -9, 1, 0, 1, 1, -5, 0, 0, -9, 0, 8, -25, -19, 48, 31, 3, 2, -1, -83, 67, 5, -3, -2, 8, -75, 68,
            17, -3, -17, 19, -11, 6, -1, -51, -27, -12, 10, -13, -4, 19, -21, 10, 5, -8, 9, -2, 15, -29, 18, -3, 3, -40,
            47, -29, 33, -19, 19, -15, 7, 5, -1, -3, -1, 5, -84, 69, 9, -13, 1, 10, -7, -1, -42, -26, 82, -3, 0, 5, -84,
            79, 8, -9, -9, -1, -68, 80, -1, 3, 2, -84, 22, 1, -23, 73, 5, -78, 85, -2, -14, -1, -67, -1, 46, 33, 5, -84,
            70, 6, -11, 6, 0, 2, 5, -7, -71, 65, 18, -83, 85, -7, 9, -22, 13, 6, -15, -1, -68, 80, -1, 3, 2, -1, 31, 3,
            2, -1, -48, 37, -3, -2, 8, 7, -8, -77, 80, 2, -3, -12, 2, 14, 0, -57, -26, -12, 10, -13, -4, 19, -21, 15,
            -13, 12, -8, -1, 3, 1, 0, 0, 3, -8, 0, 3, -8, 1};
    public final NativeThreatsChecker threatsChecker;
    public final Context context;
    /**
     * Both stay null when the config object or a key is missing; StringBuilder then appends the
     * text null at the start of every details string.
     */
    public String primaryHost;
    public String secondaryHost;

    public PortThreatScanner(Context context, NativeThreatsChecker threatsChecker) {
        this.threatsChecker = threatsChecker;
        this.context = context;

        try {
            JSONObject portChecker = AppConfig.configJson.getJSONObject(decode(DATA[168], key & 0xaf, 180));
            primaryHost = portChecker.getString(decode(key & 0x1c0, DATA[19], 201));
            secondaryHost = portChecker.getString(decode(key & 0x1c0, DATA[19], -DATA[71]));
        } catch (JSONException e) {
            decode(DATA[168], key & 0xaf, 180);
            decode(DATA[168], key & 0xaf, 180);
        }
    }

    /**
     * Fetches WifiManager by a decoded service name, finds a declared no-argument method by a
     * decoded name through reflection, and returns true only when that method returns 13.
     * getDeclaredMethod searches just the runtime class, not its superclasses. The four caught
     * reflection exceptions give false; a null manager or a null return throws and is not caught.
     */
    private boolean isHotspotEnabled() {
        try {
            WifiManager manager = (WifiManager) context.getSystemService(decode(-DATA[167], DATA[27], DATA[27] | 0x26));
            Method method = manager.getClass().getDeclaredMethod(decode(61, -DATA[4], -DATA[4] | 0x4d));
            method.setAccessible(true);
            int actualState = (Integer) method.invoke(manager);
            return actualState == 13;
        } catch (NoSuchMethodException e) {
            decode(DATA[168], key & 0xaf, 180);
            decode(DATA[168], key & 0xaf, 180);
            return false;
        } catch (IllegalAccessException e) {
            decode(DATA[168], key & 0xaf, 180);
            decode(DATA[168], key & 0xaf, 180);
            return false;
        } catch (IllegalArgumentException e) {
            decode(DATA[168], key & 0xaf, 180);
            decode(DATA[168], key & 0xaf, 180);
            return false;
        } catch (InvocationTargetException e) {
            decode(DATA[168], key & 0xaf, 180);
            decode(DATA[168], key & 0xaf, 180);
            return false;
        }
    }

    @Override
    public final List check() {
        // Evaluated once per check, so every record is filtered against the same hotspot state.
        boolean hotspotEnabled = isHotspotEnabled();
        AppConfig.databaseHandler.log(AppConfig.logTag, decode(-DATA[86], DATA[49], DATA[21]), true);
        ArrayList threats = new ArrayList();
        // A null listing returns an empty list before any parsing.
        String connections = threatsChecker.listPortUsing(context);
        if (connections == null) {
            return threats;
        }
        decode(DATA[168], key & 0xaf, 180);
        new StringBuilder().append(decode(DATA[78], DATA[12], -DATA[64])).append(connections);
        // String.split takes a regular expression, so the decoded separator is read as a pattern;
        // trailing empty strings are dropped by split.
        String records[] = connections.split(decode(DATA[146] + 1, key & 0xbf, (key & 0xbf) - 5));
        decode(DATA[168], key & 0xaf, 180);
        new StringBuilder().append(decode(62, DATA[97], DATA[97] | 0xb4)).append(records.length);
        String record[] = records;
        int i = 0;
        for (int count = records.length; i < count; i++) {
            String s = record[i];
            decode(DATA[168], key & 0xaf, 180);
            // Records that are empty after trimming are skipped.
            s = s.trim();
            if (s.length() > 0) {
                String recordArray[] = s.split(decode(DATA[146] + 1, 61, 44));
                // Records that do not split into exactly three fields, two or four for instance,
                // are dropped without a threat.
                if (recordArray.length == 3) {
                    // Joins secondaryHost, field 1, a separator, field 0, a separator, field 2 and
                    // a closing separator, so the second field comes first.
                    String details = (new StringBuilder()).append(secondaryHost).append(recordArray[1])
                            .append(decode(DATA[146] + 1, DATA[132], 41)).append(recordArray[0])
                            .append(decode(DATA[146] + 1, -DATA[77], 44)).append(recordArray[2])
                            .append(decode(DATA[146] + 1, -DATA[7], 41)).toString();
                    // Nine decoded values give one threat name; they are tested first, so a value
                    // in this group never reaches the later branches.
                    if (decode(-DATA[167], 63, DATA[18]).equals(recordArray[1])
                            || decode(-DATA[167], 63, 34).equals(recordArray[1])
                            || decode(-DATA[167], 63, DATA[143]).equals(recordArray[1])
                            || decode(-DATA[167], 63, 213).equals(recordArray[1])
                            || decode(-DATA[167], 62, 56).equals(recordArray[1])
                            || decode(-DATA[167], -DATA[167] - 5, 44).equals(recordArray[1])
                            || decode(-DATA[167], -DATA[167] - 5, DATA[105]).equals(recordArray[1])
                            || decode(-DATA[167], -DATA[167] - 5, 216).equals(recordArray[1])
                            || decode(-DATA[167], -DATA[167] - 5, (-DATA[167] - 5) | 0x99).equals(recordArray[1])) {
                        String threatName = decode(-DATA[167], -DATA[167] - 5, key & 0xbd);
                        threats.add(new ThreatInfo(threatName, primaryHost, details));
                    } else if (decode(DATA[146], DATA[118], key & 0xba).equals(recordArray[1])
                            || decode(DATA[146], DATA[118], -DATA[86]).equals(recordArray[1])) {
                        // This name is decoded with the same arguments as the fallback name below,
                        // so these two values and every unlisted value share one threat name.
                        String threatName = decode(-DATA[167], DATA[118], 41);
                        threats.add(new ThreatInfo(threatName, primaryHost, details));
                    } else {
                        // Fallback for every value not matched above; it is reported under
                        // threatName unless it is one of the three values tested next.
                        String threatName = decode(-DATA[167], DATA[118], 41);
                        // these records are skipped while the hotspot is on
                        if ((decode(DATA[146], DATA[168], key & 0xbc).equals(recordArray[1])
                                || decode(DATA[146], key & 0x1ca, DATA[23]).equals(recordArray[1])
                                || decode(DATA[146] - 1, key & 0x1ca, (key & 0x1ca) | 0x91).equals(recordArray[1]))
                                && hotspotEnabled) {
                            decode(DATA[168], key & 0xaf, 180);
                            decode(DATA[27], DATA[99], 106);
                            continue;
                        }
                        threats.add(new ThreatInfo(threatName, primaryHost, details));
                    }
                }
            }
        }

        decode(key & 0xba, 43, DATA[2]);
        return threats;
    }

    // Rebuilds an obfuscated string from the deltas stored in DATA
    public static String decode(int length, int first, int index) {
        // Here the parameter named length sets the size as 75 - length, and first sets byte 0 as
        // 119 - first. Each later byte adds data[pos] to the previous one, with pos starting at
        // index + 5. Length 70 gives five bytes, using data[index + 5] through data[index + 8]. A
        // length above 74 makes the size zero or negative and throws.
        int size = 75 - length;
        byte[] data = DATA;
        int pos = index + 4;
        int value = 119 - first;
        byte[] bytes = new byte[size];
        int out = -1;
        int last = size - 1;
        while (true) {
            out++;
            pos++;
            bytes[out] = (byte) value;
            if (out == last) {
                return new String(bytes, 0).intern();
            }
            value += data[pos];
        }
    }
}
