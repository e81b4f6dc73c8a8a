/*
 * Parses a JSON configuration string and copies its values into static fields of AppConfig. First
 * it groups the entries of one array into hostMap, keyed by host name, with each key holding a
 * list of the paired values, and publishes that map. It then reads required string fields with
 * getString, and optional ones only when has or isNull shows they are present. Keys are built by
 * decodeString from the static table, so every call's arguments must keep matching that table.
 */
package com.caldefen.android;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RemoteConfig extends JSONObject {

    /**
     * This is static, so all callers share it, and each parseConfig call replaces it with a new
     * table. AppConfig.hostMap is given this same object, not a copy.
     */
    public static Hashtable hostMap;
    /**
     * At the default of 145, seed | 0x128 is 441 and seed - 1 is 144, and both are used as
     * decodeString arguments. Changing this public field therefore changes which keys are looked
     * up.
     */
    public static int seed = 145;

    public RemoteConfig(String data) throws JSONException {
        // Throws JSONException if data is not a JSON object, before any static state is touched.
        super(data);
    }

    public static RemoteConfig parseConfig(String value) throws JSONException {
        RemoteConfig j = new RemoteConfig(value);

        // If the array key is missing, getJSONArray throws JSONException here, while hostMap and
        // AppConfig still hold their earlier values.
        JSONArray array = j.getJSONArray(decodeString(232, table[31], table[31] | 83));
        hostMap = new Hashtable();

        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            // Lowercasing with Locale.ENGLISH makes host matching the same whatever the device
            // locale is.
            String host = obj.getString(decodeString(582, table[31], table[248])).toLowerCase(Locale.ENGLISH).intern();

            try {
                // The standalone decoded strings and builders below are discarded and do not affect the result.
                decodeString(256, table[0], -table[267]);
                decodeString(277, table[78], table[159]);

                decodeString(256, table[0], -table[267]);
                new StringBuilder().append(decodeString(206, table[35], table[4])).append(host);

                // A host that lacks the decoded prefix has it added before URL parsing, so a bare
                // host name still parses. The parsed host part then replaces the raw string as the
                // map key.
                URL url = host.startsWith(decodeString(229, table[108], table[248])) ? new URL(host) : new URL(decodeString(229, table[108], table[248]) + host);

                decodeString(256, table[0], -table[267]);
                new StringBuilder().append(decodeString(388, table[66], table[248])).append(url.getHost());

                decodeString(256, table[0], -table[267]);
                new StringBuilder().append(decodeString(190, table[66], -table[522])).append(url.getPort());

                decodeString(256, table[0], -table[267]);
                new StringBuilder().append(decodeString(335, table[72], table[154] - 1)).append(url.getDefaultPort());

                decodeString(256, table[0], -table[267]);
                new StringBuilder().append(decodeString(250, table[70], -table[522])).append(url.getProtocol());

                decodeString(256, table[0], -table[267]);
                new StringBuilder().append(decodeString(seed | 0x128, table[66], table[154])).append(url.toExternalForm());

                decodeString(256, table[0], -table[267]);
                decodeString(277, table[78], table[159]);

                host = url.getHost().intern();
            } catch (MalformedURLException ignored) {
                decodeString(256, table[0], -table[267]);
                decodeString(256, table[0], -table[267]);
            }

            // Entries that resolve to the same host share one list. For example, two objects
            // naming the same host add two values to one ArrayList, in array order, and duplicate
            // values are kept.
            if (hostMap.containsKey(host)) {
                decodeString(256, table[0], -table[267]);
                new StringBuilder().append(decodeString(541, table[15], table[600])).append(host);

                List entry = (List) hostMap.get(host);
                // getString throws JSONException if an entry lacks this field. The parse then ends
                // with hostMap half built and AppConfig.hostMap still unchanged.
                String sub = obj.getString(decodeString(579, table[5], table[223])).intern();
                entry.add(sub);

                decodeString(256, table[0], -table[267]);
                new StringBuilder().append(decodeString(98, table[68], table[193])).append(sub).append(decodeString(163, table[11], table[68])).append(host);
            } else {
                decodeString(256, table[0], -table[267]);
                new StringBuilder().append(decodeString(464, table[15], table[600])).append(host);

                List entry = new ArrayList();
                String sub = obj.getString(decodeString(579, table[5], table[223])).intern();
                entry.add(sub);

                decodeString(256, table[0], -table[267]);
                new StringBuilder().append(decodeString(98, table[68], table[193])).append(sub).append(decodeString(163, table[11], table[68])).append(host);

                hostMap.put(host, entry);

                decodeString(256, table[0], -table[267]);
                new StringBuilder().append(decodeString(table[31], table[108], -table[267])).append(host).append(decodeString(677, table[6], table[31]));
            }
        }

        // Published only after every entry is parsed, so a failure in the loop leaves the earlier
        // AppConfig.hostMap in place. The static hostMap field, however, was already replaced
        // before the loop.
        AppConfig.hostMap = hostMap;

        // isNull is true both for a missing key and for a JSON null. In either case baseUrl keeps
        // its previous value.
        if (!j.isNull(decodeString(615, table[10], table[146]))) {
            AppConfig.baseUrl = j.getString(decodeString(615, table[10], table[146])).intern();
            decodeString(256, table[0], -table[267]);
            new StringBuilder().append(decodeString(table[248], table[648], table[154] - 1)).append(AppConfig.baseUrl);
        }

        // These fields are required: getString throws JSONException on a missing key. Fields
        // assigned before the throw keep their new values, and the later ones keep their old
        // values.
        AppConfig.appId = j.getString(decodeString(176, table[159], -table[8])).intern();
        AppConfig.apiKey = j.getString(decodeString(202, table[68], -table[8])).intern();
        AppConfig.secret = j.getString(decodeString(494, table[5], -table[8])).intern();
        AppConfig.clientId = j.getString(decodeString(607, table[6], -table[8])).intern();
        AppConfig.region = j.getString(decodeString(313, table[35], -table[633])).intern();
        AppConfig.environment = j.getString(decodeString(666, table[0], -table[633])).intern();
        AppConfig.fallbackUrl = j.getString(decodeString(427, table[0], -table[633])).intern();
        AppConfig.token = j.getString(decodeString(569, table[257], -table[8])).intern();
        AppConfig.salt = j.getString(decodeString(518, table[32], -table[8])).intern();
        AppConfig.channel = j.getString(decodeString(table[70], table[13], -table[8])).intern();
        AppConfig.version = j.getString(decodeString(596, table[66], -table[8])).intern();

        // The same rule holds for these endpoint fields, and all eleven must be present for
        // parseConfig to return.
        AppConfig.endpointA = j.getString(decodeString(309, table[78], table[618] - 1)).intern();
        AppConfig.endpointB = j.getString(decodeString(660, table[387], table[618] - 1)).intern();
        AppConfig.endpointC = j.getString(decodeString(126, table[6], table[618] - 1)).intern();
        AppConfig.endpointD = j.getString(decodeString(374, table[77], table[618] - 1)).intern();
        AppConfig.endpointE = j.getString(decodeString(158, table[66], table[618] - 1)).intern();
        AppConfig.endpointF = j.getString(decodeString(268, table[68], table[618] - 1)).intern();
        AppConfig.endpointG = j.getString(decodeString(115, table[155], table[618] - 1)).intern();
        AppConfig.endpointH = j.getString(decodeString(table[77], table[10], table[618] - 1)).intern();
        AppConfig.endpointI = j.getString(decodeString(222, table[20], table[618] - 1)).intern();
        AppConfig.endpointJ = j.getString(decodeString(630, table[13], table[618] - 1)).intern();
        AppConfig.endpointK = j.getString(decodeString(348, table[159], table[618] - 1)).intern();

        // Each read is guarded by has, so an absent key leaves the AppConfig field unchanged.
        if (j.has(decodeString(408, table[181], table[618] - 1))) {
            AppConfig.optionalA = j.getString(decodeString(408, table[181], table[618] - 1)).intern();
        }

        if (j.has(decodeString(484, table[181], table[181] << 2))) {
            AppConfig.optionalB = j.getString(decodeString(484, table[181], table[181] << 2)).intern();
        }

        if (j.has(decodeString(seed - 1, table[70], table[618]))) {
            AppConfig.optionalC = j.getString(decodeString(seed - 1, table[70], table[618])).intern();
        }

        // Reset to false on every run that gets this far, whatever the JSON holds.
        AppConfig.enabledFlag = false;
        if (j.has(decodeString(300, table[15], table[15] | 66))) {
            // getBoolean throws JSONException if the value cannot be read as a boolean.
            AppConfig.debugMode = j.getBoolean(decodeString(300, table[15], table[15] | 66));
        }

        if (j.has(decodeString(421, table[159], table[353] + 1))) {
            AppConfig.loggingEnabled = j.getBoolean(decodeString(421, table[159], table[353] + 1));
        }

        if (j.has(decodeString(table[302] - 1, table[66], table[618] - 1))) {
            AppConfig.backupUrl = j.getString(decodeString(table[302] - 1, table[66], table[618] - 1)).intern();
        }

        // Returns the parsed object, so callers can read further keys from it.
        return j;
    }

    /**
     * Read only through decodeString. Each key is made of running sums over a stretch of this
     * table, so editing one value changes every key whose stretch covers it.
     */
    public static final byte[] table = {3, -61, -76, 36, 75, 7, 8, -3, -77, 78, 5, 2, -2, 12, -3, 20, -4, -27, 38, -10, 13, -9, 13, -6, -5, -34, 49, 2, -2, -1, -4, 0, 21, -9, 8, 1, -38, 37, 5, -5, 16, -40, 39, -27, 38, -14, 16, 3, -9, 8, 1, -9, 13, -6, -5, -16, 34, -5, -29, 30, 12, -4, -10, 21, -15, 7, 11, -1, 9, -12, 15, -12, 19, -12, 8, -10, -17, 23, 6, -6, -23, 31, 6, -2, 13, 8, -10, -31, 37, 7, -11, 13, -29, 26, 16, 2, -16, 8, 0, 9, 6, 3, 5, 7, -5, 0, 15, 0, 4, -7, 7, 8, 8, -10, -36, 49, 2, -2, -1, -4, 0, 21, -9, 8, 1, -38, 37, 5, -5, 16, -40, 39, -27, 38, -14, 16, 3, -9, 8, 1, 37, 2, -2, 12, -3, -78, 67, 13, 8, -11, -2, 5, 23, -87, 69, 14, 1, 8, -17, 10, 7, 7, -81, 8, -10, -32, 43, -11, 3, 12, -5, -23, 37, -10, 0, 21, -9, 8, 1, -25, 20, 17, 2, -9, 7, -5, 14, 8, -10, -30, 32, 12, -39, 33, 11, -9, 4, -1, 21, -17, -12, 40, -9, -9, -30, 39, -1, 0, 10, -32, 39, 8, -13, 15, 6, -19, 13, 37, 2, -2, 12, -3, -78, 70, 13, -8, 16, -3, -69, 79, -82, 69, 14, 1, 8, -17, 10, 7, 7, -81, 21, -2, -13, 15, -2, -11, 13, -74, 72, 11, 5, -3, -49, -24, 20, -4, -30, 25, 21, -2, 2, -5, -41, 45, -5, 15, 4, -48, 57, -7, -13, 20, 2, 0, 5, 0, 3, -34, 30, -9, 26, -4, 3, -3, 5, -11, -34, 47, -8, 16, -1, -4, -3, 9, 6, 3, -82, 72, 14, -1, 0, -75, 87, -1, -4, -48, -24, -9, 13, -6, -5, -30, 43, -11, 3, 12, -5, -23, 37, -10, 0, 21, -9, 8, 1, -25, 20, 17, 2, -9, 7, -5, 14, -9, 13, -6, -5, -15, 23, 6, -6, -23, 31, 6, -2, 13, 3, 3, -3, 22, -7, 10, -82, 82, 1, 5, 4, -82, 72, 14, -1, 0, -75, 87, -1, -4, -48, -24, 20, -4, -29, 30, -9, 13, -6, -5, -34, 45, -5, 15, 4, -13, 16, -18, 19, -12, -26, 27, 15, -8, 10, -5, -15, 22, 12, -11, -2, 21, -34, 33, -1, -1, -4, 24, 2, 2, 2, 2, 2, 2, 2, 2, 2, -9, 13, -6, -5, -28, 32, 12, -39, 33, 11, -9, 4, 36, -1, -7, 5, 5, -5, 4, -1, 7, -3, -10, 14, -1, -74, 72, 14, -1, 0, -75, 87, -1, -4, -48, -24, 2, -5, 9, 14, 2, -2, 5, -55, -9, 2, -9, 13, -6, -5, -29, 37, 7, -11, 13, -29, 26, 16, 2, -16, 8, 0, -4, 22, -61, -24, 8, -10, -32, 53, -6, -5, 11, 9, -51, 31, 21, -13, 1, 5, 4, -82, 72, 14, -1, 0, -75, 87, -1, -4, -48, -24, 8, -10, -18, 34, -5, -29, 30, 12, -4, -10, 21, -15, 7, -7, 72, 11, 5, -80, -9, 13, -6, -5, -30, 53, -6, -5, 11, 9, -51, 31, 21, -13, -3, -10, -1, 21, -13, -32, 39, -1, 0, 10, -32, 39, 8, -13, 15, 6, -19, 13, -9, 13, -6, -5, -31, 39, 12, -16, 3, 12, -5, -9, 13, -6, -5, -19, 36, -1, -7, 5, 5, -5, -14, 29, -10, -1, 21, -13, 37, 2, 7, 7, -5, -69, 69, 4, 15, 4, -82, 10, -9, 13, -6, -5, -33, 44, 1, -27, 25, 17, 5, -6, 5, -5, 3, -1, 21, -12, 2, 4, 7, -5, -69, 85, -12, 0, 20, -1, -11, 0, 11, -1, 9, -12, 15, -12, 19, -12, -66, 50, 33, -1, -1, -4, 24, -87, 73, 7, 5, -11, 1, 13, -39, 46, 3, 11, -39, 19, 20, 3, -13, -41, -24, -9, 13, -6, -5, -18, 38, -10, 13, 8, -10, -21, 36, -1, -7, 5, 5, -5, -14, 29, -10, -1, 21, -13, 39, 1, 2, -9, 7, -5, -69};

    /**
     * Builds l + 4 bytes. The first byte is s + 32, and each next byte adds table[p] - 2, with p
     * starting at 681 - o and counting up. The byte count and start index must keep every read
     * inside the table, and each byte becomes a char from 0 to 255.
     */
    public static String decodeString(int o, int l, int s) {
        byte[] b = new byte[l + 4];
        int k = s + 32;
        int p = 681 - o;
        int i = 0;

        while (true) {
            b[i] = (byte) k;
            if (++i == b.length) {
                return new String(b, 0).intern();
            }
            k += table[p++] - 2;
        }
    }
}
