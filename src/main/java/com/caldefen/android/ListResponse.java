/*
 * Wraps a parsed JSON object whose two named arrays are copied into Java lists. parse runs the
 * JSONObject parser through the String constructor, then requires both arrays and stores each
 * element as its toString text. toString is overridden to print the two lists rather than the
 * JSON.
 */
package com.caldefen.android;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ListResponse extends JSONObject {

  /**
   * Filled only by parse; after the no-argument constructor both lists stay null and toString
   * prints them as null.
   */
  public List primaryList;
  public List secondaryList;

  public ListResponse() { }

  public ListResponse(String json) throws JSONException {
    super(json);
  }

  public static ListResponse parse(String jsonStr) throws JSONException {
    ListResponse response = new ListResponse(jsonStr);
    // getJSONArray throws JSONException when the key is missing or not an array, so both arrays
    // are mandatory.
    JSONArray jsonArray = response.getJSONArray(decodeString(encodedKeys[18] - 1, encodedKeys[18] - 1, encodedKeys[18] - 1 | 42).intern());
    JSONArray secondaryArray = response.getJSONArray(decodeString(21, encodedKeys[18] - 1, -encodedKeys[11]).intern());
    ArrayList<String> pLL = new ArrayList<>();
    ArrayList<String> sLL = new ArrayList<>();
    int len = jsonArray.length();
    for (int i = 0; i < len; i++) {
      // Elements of any type are kept as text; nested objects become their JSON string.
      pLL.add(jsonArray.get(i).toString());
    }
    int len2 = secondaryArray.length();
    for (int i = 0; i < len2; i++) {
      sLL.add(secondaryArray.get(i).toString());
    }
    response.primaryList = pLL;
    response.secondaryList = sLL;
    return response;
  }

  @Override
  public final String toString() {
    // Two decoded labels surround the lists' own text and a literal closing brace ends it, so the
    // parsed members themselves are not printed.
    return decodeString(52, encodedKeys[21] - 1, encodedKeys[18] - 1).intern() + primaryList + decodeString(75, encodedKeys[40], -encodedKeys[2]).intern() + secondaryList + "}";
  }

  public static final byte encodedKeys[] = new byte[]{104, 18, -31, -10, 45, -7, -4, -10, -7, -13, 8, -50, 46, -26, -3, 6, -1, -16, 1, -6, -39, 24, 5, -4, 2, -9, -20, -4, 6, -20, 2, -8, 5, -4, -60, -17, 61, 5, -16, -3, 3, -4, -8, 5, -4, -60, -20, -4, 6, -20, 2, -8, 5, -4, 5, -16, -3, 3, -4, -8, 5, -4};

  // Rebuilds an obfuscated key from the byte table.
  public static String decodeString(int size, int key1, int key2) {
    // Length is 9 + key1, first character 119 - size; each later character adds the next table
    // entry plus 5, starting at encodedKeys[key2 + 4].
    byte[] chars = new byte[9 + key1];
    int i = 0, j = 119 - size;
    key2 += 4;
    do {
      chars[i++] = (byte) j;
      if (i == chars.length) return new String(chars, 0);
      j += encodedKeys[key2++] + 5;
    } while (true);
  }
}
