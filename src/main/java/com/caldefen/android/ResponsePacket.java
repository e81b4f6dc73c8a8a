/*
 * Parses a Base64 response into header fields, a key, a length and an encrypted payload, then
 * decrypts the payload into JSON on request. The constructor fills every field that decrypt needs.
 * decrypt passes the payload, which begins with its 16-byte IV, to CryptoBuilder.decrypt along
 * with a key supplied by the caller.
 */
package com.caldefen.android;

import com.caldefen.android.internal.vguard.util.Utility;
import com.caldefen.android.vguard.VGException;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public final class ResponsePacket {

    public JSONObject json;
    public byte[] iv, key, payload;
    public String header;
    public int length;
    public long timestamp;
    public byte v;
    /**
     * At the default of 249, mask & 0x14e is 72 and mask & 0x27 is 33. This field is public and
     * mutable, so changing it changes the decoded separator and charset name.
     */
    public static int mask = 249;

    public ResponsePacket(byte[] data) throws VGException {
        iv = new byte[16];

        // The last two bytes of the input are dropped before Base64 decoding. Input shorter than
        // two bytes makes copyOfRange throw.
        data = Arrays.copyOfRange(data, 0, data.length - 2);
        data = CryptoBuilder.decodeBase64(data);

        ByteBuffer wrapper;
        try {
            wrapper = ByteBuffer.wrap(data);
            wrapper.order(ByteOrder.LITTLE_ENDIAN);

            key = new byte[32];
            // Reads four unsigned bytes, each from 0 to 255, and joins them with the same decoded
            // separator into a text header.
            header = (0xff & wrapper.get()) + decodeString(table[6], table[8], mask & 0x14e) + (0xff & wrapper.get()) + decodeString(table[6], table[8], mask & 0x14e) + (0xff & wrapper.get()) + decodeString(table[6], table[8], mask & 0x14e) + (0xff & wrapper.get());
            v = wrapper.get();
            timestamp = wrapper.getLong();
            wrapper.get(key);
            length = wrapper.getInt();
            // The header (4), version (1), timestamp (8), key (32) and length (4) fields take 49
            // bytes. Skipping length more bytes puts the IV at 49 + length. The payload starts at
            // the same point, so it begins with the IV as CryptoBuilder.decrypt expects. For
            // example, 200 bytes with a length of 100 give a 51-byte payload.
            System.arraycopy(data, 49 + length, iv, 0, iv.length);
            payload = new byte[data.length - (49 + length)];
            System.arraycopy(data, 49 + length, payload, 0, payload.length);
        } catch (ArrayIndexOutOfBoundsException e) {
            wrapper = ByteBuffer.wrap(data);
            wrapper.order(ByteOrder.LITTLE_ENDIAN);

            key = new byte[48];
            header = (0xff & wrapper.get()) + decodeString(table[6], table[8], mask & 0x14e) + (0xff & wrapper.get()) + decodeString(table[6], table[8], mask & 0x14e) + (0xff & wrapper.get()) + decodeString(table[6], table[8], mask & 0x14e) + (0xff & wrapper.get());
            v = wrapper.get();
            timestamp = wrapper.getLong();
            wrapper.get(key);
            length = wrapper.getInt();
            System.arraycopy(data, 65 + length, iv, 0, iv.length);
            payload = new byte[data.length - (65 + length)];
            System.arraycopy(data, 65 + length, payload, 0, payload.length);
        }

        // The decoded strings and builders below are discarded and do not affect the result.
        decodeString(table[1], table[5], table[5] | 35);
        new StringBuilder().append(decodeString(table[1], table[1] + 3, table[5])).append(header);
        decodeString(table[1], table[5], table[5] | 35);
        new StringBuilder().append(decodeString(-table[41], table[8], table[12])).append(v);
        decodeString(table[1], table[5], table[5] | 35);
        new StringBuilder().append(decodeString(table[5], table[5] | 35, table[31])).append(timestamp);
        decodeString(table[1], table[5], table[5] | 35);
        new StringBuilder().append(decodeString(-table[4], -table[4] + 3, table[30])).append(new String(Utility.toHex(key)));
        decodeString(table[1], table[5], table[5] | 35);
        new StringBuilder().append(decodeString(table[42], 42, table[12])).append(length);
        decodeString(table[1], table[5], table[5] | 35);
        new StringBuilder().append(decodeString(-table[41], table[46], table[6])).append(new String(Utility.toHex(iv)));
    }

    public final JSONObject decrypt(byte[] sharedKey) {
        // Yields an empty array if payload or sharedKey is null, and that empty text then fails
        // JSON parsing.
        byte[] raw = CryptoBuilder.decrypt(payload, sharedKey);

        try {
            json = new JSONObject(new String(raw, decodeString(-table[4], table[20], mask & 0x27)));
        } catch (JSONException e) {
            decodeString(table[1], table[5], table[5] | 35);
            decodeString(table[1], table[5], table[5] | 35);
        } catch (UnsupportedEncodingException e) {
            decodeString(table[1], table[5], table[5] | 35);
            decodeString(table[1], table[5], table[5] | 35);
        }
        // After a JSON or charset error, json keeps its earlier value, which is null if no decrypt
        // has succeeded.
        return json;
    }

    public static final byte[] table = {78, 5, -62, -39, -9, 0, 13, -14, 15, -58, -26, -13, 7, -7, -4, 18, -14, -69, 68, -3, 19, -15, -43, -26, 13, -60, -26, -1, -14, -25, 11, 4, -57, -26, -6, 20, -63, -26, -17, 13, 1, -10, 6, -1, -52, -26, 22, -2, 7, -13, 19, 1, -3, -13};

    public static String decodeString(int o, int c, int h) {
        // Builds 14 - o bytes. The first byte is 118 - (h & 255), and each next byte is the
        // previous one plus table[i], with i starting at 46 - c. The counter j is a byte, so the
        // length must stay below 128.
        byte[] b = new byte[14 - o];
        int i = 45 - c;

        b[0] = (byte) (118 - (h & 255));
        byte j;

        for (j = 0; ; b[++j] = (byte) (b[j - 1] + table[++i])) {
            if (j + 1 != b.length) continue;
            return new String(b, 0).intern();
        }
    }
}
