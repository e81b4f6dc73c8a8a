/*
 * CameraPreview subclass whose overrides take no camera action: createView returns null, and the
 * lifecycle, touch and listener methods only update its static counters. isStubSupported always
 * returns false, so the stub branch of createPreview is not taken. Its constructor always throws a
 * RuntimeException whose message is built by its own decodeString from this class's table and
 * constants, using the same scheme as CameraPreview's decoder.
 */
package com.jalvolia.zoom.sdk;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

final class UnsupportedCameraPreview extends CameraPreview {
    /**
     * Stays null, so decodeString always reads stringBytes.
     */
    private static short[] stringShorts;
    /**
     * Used only by decodeString: decodeBase adjusts the character count, decodeOffset shifts table
     * indexes and stringKey is added to the first character.
     */
    private static int decodeBase = 120;
    private static int decodeOffset = 828253750;
    private static byte[] stringBytes = {-107, 28, 34, 17, 16, 28, 19, 24, 17, -64, 111, 22, -14};
    private static int stringKey = -1345527828;
    private static int guardIndex = 0;
    private static int guardCounter = 1;

    UnsupportedCameraPreview() {
        // Every construction fails here; the interned decoded text becomes the exception message.
        throw new RuntimeException(decodeString((short) -24, -121, -828253750, 1345527906, (byte) -5).intern());
    }

    /**
     * Always false; the counter updates do not affect the result.
     */
    static boolean isStubSupported() {
        guardCounter = (guardIndex + 13) % 128;
        int unused = guardCounter % 2;
        guardIndex = (guardCounter + 35) % 128;
        int unused2 = guardIndex % 2;
        return false;
    }

    @Override
    public final View createView() {
        guardCounter = (guardIndex + 73) % 128;
        guardIndex = (guardCounter + 87) % 128;
        int unused = guardIndex % 2;
        return null;
    }

    // Decodes a string from the packed table
    private static String decodeString(short shift, int lengthBase, int start, int firstChar, byte mask) {
        StringBuilder decodedString = new StringBuilder();
        int base = decodeBase;
        // The count is lengthBase plus decodeBase; a sum of -1 means it is read from the table at
        // decodeOffset + start.
        int length = lengthBase + base;
        boolean fromTable;
        if (length == -1) {
            guardIndex = (guardCounter + 95) % 128;
            fromTable = true;
        } else {
            fromTable = false;
        }
        if (fromTable) {
            guardCounter = (guardIndex + 55) % 128;
            if (stringBytes == null) {
                length = (short) (stringShorts[decodeOffset + start] + base);
            } else {
                length = (byte) (stringBytes[decodeOffset + start] + base);
            }
        }
        // A count of zero or less yields an empty string.
        if (length > 0) {
            // Later characters are read backwards from here, one index further along when the
            // count came from the table.
            int position = start + length - 2 + decodeOffset;
            if (fromTable) {
                guardIndex = (guardCounter + 45) % 128;
                position += 1;
            }
            // The int sum is cut to 16 bits by the char cast.
            char c = (char) (firstChar + stringKey);
            decodedString.append(c);
            for (int k = 1; k < length; k++) {
                guardIndex = (guardCounter + 39) % 128;
                if (stringBytes == null) {
                    // Each character adds the table value plus shift, XORed with mask, to the
                    // previous one.
                    c += (short) (stringShorts[position] + shift) ^ mask;
                } else {
                    c += (byte) (stringBytes[position] + shift) ^ mask;
                    guardCounter = (guardIndex + 95) % 128;
                }
                position--;
                decodedString.append(c);
            }
        }
        return decodedString.toString();
    }

    @Override
    protected final void onPause() {
        guardIndex = (guardCounter + 113) % 128;
        int unused = guardIndex % 2;
    }

    @Override
    public final void onResume() {
        guardIndex = (guardCounter + 107) % 128;
        int unused = guardIndex % 2;
    }

    @Override
    final void onTouch(MotionEvent event, ViewGroup parent) {
        guardIndex = (guardCounter + 81) % 128;
        int unused = guardIndex % 2;
    }

    @Override
    protected final void onFaceFound() {
        guardCounter = (guardIndex + 5) % 128;
        int unused = guardCounter % 2;
    }

    @Override
    final void setFrameListener(FrameListener listener) {
        guardIndex = (guardCounter + 107) % 128;
        int unused = guardIndex % 2;
    }

    @Override
    final void setPaused(boolean paused) {
        guardIndex = (guardCounter + 77) % 128;
    }

    @Override
    final void start() {
        guardIndex = (guardCounter + 69) % 128;
    }
}
