/*
 * Assembles a JSON object from eight caller-supplied device strings, each stored under a key name
 * that decodeString rebuilds at call time from the encodedKeys table. The class extends
 * JSONObject, but buildDeviceJson is static and fills a plain new JSONObject instead.
 */
package com.caldefen.android;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceInfoJson extends JSONObject {

  /**
   * Keys are rebuilt on every call; a null value makes org.json drop that key rather than store
   * it.
   */
  public static JSONObject buildDeviceJson(String model, String androidVersion, String sdkVersion, String brand, String deviceName, String product, String boardInfo, String chipInfo) throws JSONException {
    JSONObject object = new JSONObject();
    object.put(decodeString(-encodedKeys[22], encodedKeys[34], encodedKeys[34]), model);
    object.put(decodeString(-encodedKeys[22], -encodedKeys[11], -encodedKeys[11] - 1), androidVersion);
    object.put(decodeString(encodedKeys[17] + 1, encodedKeys[17] + 1 | 8, encodedKeys[45]), sdkVersion);
    object.put(decodeString(encodedKeys[23], encodedKeys[23] + 5, encodedKeys[12] + 1), brand);
    object.put(decodeString(-encodedKeys[21], -encodedKeys[22], encodedKeys[4]), deviceName);
    object.put(decodeString(encodedKeys[18], -encodedKeys[14], encodedKeys[33] - 1), product);
    object.put(decodeString(-encodedKeys[21], encodedKeys[48], encodedKeys[18]), boardInfo);
    object.put(decodeString(encodedKeys[34], encodedKeys[48], encodedKeys[48] | 32), chipInfo);
    return object;
  }

  public static final byte encodedKeys[] = new byte[]{88, -30, -52, -13, 11, -4, -3, 13, -17, -10, -2, -21, 33, -13, -15, -9, -3, 5, 2, -15, -7, -1, -8, 9, -21, 9, -2, -7, -13, -1, -1, -11, -32, 23, 0, -33, 11, 9, 0, -3, 13, -17, -10, -2, -28, 30, -15, -3, 3};

  // Rebuilds an obfuscated key from the byte table.
  public static String decodeString(int size, int key1, int key2) {
    // Output length is 11 - size, so size must stay below 11: 11 gives an empty array whose first
    // write throws, and larger values throw on the negative size; size 3 yields 8 characters.
    byte[] chars = new byte[11 - size];
    int i = 0, j = 97 + key1;
    key2 += 4;
    do {
      chars[i++] = (byte) j;
      if (i == chars.length) return new String(chars, 0).intern();
      // The first character comes from key1 alone (97 + key1); each later one adds the next table
      // entry plus 4, starting at encodedKeys[key2 + 4], so an n-character result reads n - 1
      // entries.
      j += encodedKeys[key2++] + 4;
    } while (true);
  }
}
