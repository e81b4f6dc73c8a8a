/*
 * Serializes three public string fields into JSON text, each under a key rebuilt by decodeString;
 * a null field is left out of the output.
 */
package com.caldefen.android;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonPayload {

  public String entryOne;
  public String entryTwo;
  public String entryThree;

  public final String toJson() {
    JSONObject json = new JSONObject();
    try {
      json.put(decodeString(encodedKeys[18], encodedKeys[20], encodedKeys[12]).intern(), entryOne);
      json.put(decodeString(encodedKeys[18], encodedKeys[18], -encodedKeys[18]).intern(), entryTwo);
      json.put(decodeString(encodedKeys[18] - 1, encodedKeys[18] - 1, encodedKeys[8]).intern(), entryThree);
    } catch (JSONException e) {
      // On a JSONException the trace is printed and the partly filled object is still returned as
      // text.
      e.printStackTrace();
    }
    return json.toString();
  }

  public static final byte encodedKeys[] = new byte[]{108, 59, 105, -43, -4, -14, 19, -10, 6, -19, 10, -8, 12, -10, 6, -19, 10, -19, 1, -2, 4, 1, 7, -14, 18, -11, 4};

  // Rebuilds an obfuscated key from the byte table.
  public static String decodeString(int size, int key1, int key2) {
    // Length is 7 + key1, first character 101 - 2 * size; each later character subtracts the next
    // table entry plus 1, starting at encodedKeys[key2 + 5]. The result is not interned here, so
    // toJson interns it.
    byte[] chars = new byte[7 + key1];
    int i = 0, j = 101 - size * 2;
    key2 += 4;
    do {
      chars[i++] = (byte) j;
      if (i == chars.length) return new String(chars, 0);
      j = j - encodedKeys[++key2] - 1;
    } while (true);
  }
}
