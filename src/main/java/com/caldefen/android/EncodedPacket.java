/*
 * Parses an incoming packet. It drops the last two bytes, Base64-decodes the rest through
 * CryptoBuilder, reads a 16-byte little-endian header, and keeps the tail as payload. The header
 * holds four version bytes joined into versionString with a decoded separator, an 8-byte timestamp
 * and a 4-byte dataLength.
 */
package com.caldefen.android;

import com.caldefen.android.internal.vguard.util.Utility;
import com.caldefen.android.vguard.VGException;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public final class EncodedPacket
{
    public String versionString;
    public long timestamp;
    public int dataLength;
    public byte[] payload;
    
    /**
     * The input needs at least two bytes, and the decoded data needs at least 16 + dataLength
     * bytes; otherwise the array allocation or the copy throws.
     */
    public EncodedPacket(final byte[] array) throws VGException {
        final byte[] base64 = CryptoBuilder.decodeBase64(Arrays.copyOfRange(array, 0, array.length - 2));
        final ByteBuffer byteBuffer = ByteBuffer.wrap(base64);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        // Masking with 0xFF turns a signed byte into 0 to 255, so the byte -1 becomes 255.
        this.versionString = String.valueOf(0xFF & byteBuffer.get()) + decode(0, 8, 14) + (0xFF & byteBuffer.get()) + decode(0, 8, 14) + (0xFF & byteBuffer.get()) + decode(0, 8, 14) + (0xFF & byteBuffer.get());
        this.timestamp = byteBuffer.getLong();
        this.dataLength = byteBuffer.getInt();
        // The dataLength bytes after the header are skipped. Example: 100 decoded bytes with
        // dataLength 20 give a 64-byte payload, copied from offset 36.
        System.arraycopy(base64, this.dataLength + 16, this.payload = new byte[base64.length - 16 - this.dataLength], 0, base64.length - 16 - this.dataLength);
        // Leftover log message construction; the results are not used
        decode(24, 15, 7);
        new StringBuilder().append(decode(72, 8, 6)).append(this.versionString);
        decode(24, 15, 7);
        new StringBuilder().append(decode(55, 0, 2)).append(this.timestamp);
        decode(24, 15, 7);
        new StringBuilder().append(decode(65, 22, 7)).append(this.dataLength);
        decode(24, 15, 7);
        new StringBuilder().append(decode(69, 36, 0)).append(this.dataLength + 16);
        decode(24, 15, 7);
        new String(Utility.encode(this.payload));
    }
    
    // Rebuilds an obfuscated string from the lookup table
    public static String decode(final int seed, final int offset, final int lengthSeed) {
        // The output has 15 - lengthSeed bytes. The first byte is seed + 46, and each step
        // subtracts the next table entry plus 5.
        final byte[] bytes = new byte[15 - lengthSeed];
        int value = seed + 46;
        int index = 39 - offset;
        int position = 0;
        while (true) {
            final int next = position + 1;
            bytes[position] = (byte)value;
            ++index;
            if (next == bytes.length) {
                break;
            }
            value = value - EncodedPacket.dataTable[index] - 5;
            position = next;
        }
        return new String(bytes, 0).intern();
    }
    
    public static final byte[] dataTable;
    
    static {
        dataTable = new byte[] { 111, 111, 117, 29, -6, 14, -22, -7, 79, -84, 4, 65, -73, -2, -24, 14, 34, 21, 4, -5, -18, 9, -20, 53, 21, -40, -14, 0, -15, 17, -22, 8, 12, -18, -6, 5, -11, -4, 47, 21, -24, 3, 2, -14, -12, 84, -73, -2, -24, 10, 38, 21 };
    }
}
