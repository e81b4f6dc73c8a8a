/*
 * Builds an event record: createEvent fills an inner JSON object with the caller's context string,
 * command type, task type, API name, the current time in milliseconds and an error code, then
 * wraps it as the single member of a new EventJson. All key names come from decodeString over
 * encodedKeys.
 */
package com.caldefen.android;

import org.json.JSONException;
import org.json.JSONObject;

public final class EventJson extends JSONObject {

  public static EventJson createEvent(String encryptedContext, String commandType, String taskType, String apiName, int errorCode) throws JSONException {
    JSONObject fields = new JSONObject();
    fields.put(decodeString(encodedKeys[46], encodedKeys[13], encodedKeys[28] - 1), encryptedContext);
    fields.put(decodeString(encodedKeys[13], encodedKeys[4], encodedKeys[34]), commandType);
    fields.put(decodeString(encodedKeys[18], encodedKeys[18] - 1, encodedKeys[18] - 1 & 21), taskType);
    fields.put(decodeString(encodedKeys[46], encodedKeys[46] + 3, encodedKeys[18]), apiName);
    // The timestamp is taken here at creation, not supplied by the caller.
    fields.put(decodeString(encodedKeys[18] + 1, -encodedKeys[29], encodedKeys[9]), System.currentTimeMillis());
    fields.put(decodeString(encodedKeys[34], encodedKeys[9], encodedKeys[9] + 1), errorCode);
    EventJson event = new EventJson();
    event.put(decodeString(encodedKeys[36], encodedKeys[43] - 1, encodedKeys[28] - 1), fields);
    return event;
  }

  public static final byte encodedKeys[] = new byte[]{30, -117, -124, 88, 26, 11, -18, 33, 9, 18, -2, 30, 6, 14, 18, -38, 36, 29, 0, 26, 11, -6, 24, 23, 9, 14, -4, 24, 22, -37, 38, 15, 26, 11, 7, 8, 5, 9, 30, 0, 17, 10, 12, 28, -2, 5, 13, -6, 32, 15, 3, 25, 12, -8, 23, 14};

  // Rebuilds an obfuscated key from the byte table.
  public static String decodeString(int size, int key1, int key2) {
    // Length is 16 - size; here key2 sets the first character (118 - key2) and key1 picks the
    // table position. Because the index is pre-incremented, reading starts at encodedKeys[key1 +
    // 5], each step adding that entry minus 11.
    byte[] chars = new byte[16 - size];
    int i = 0, j = 118 - key2;
    key1 += 4;
    do {
      chars[i++] = (byte) j;
      if (i == chars.length) return new String(chars, 0).intern();
      j += encodedKeys[++key1] - 11;
    } while (true);
  }
}
