/*
 * Forwards layout changes of a watched view to a VKSecureEditText, but only while that field
 * reports being in a dialog. The listener keeps the field it was built with and re-runs that
 * field's onLayout with the new bounds. decodeString rebuilds text at run time from the class's
 * byte table.
 */
package com.caldefen.android;

import android.view.View;

import com.caldefen.android.secure.keyboard.VKSecureEditText;

public final class LayoutChangeListener implements View.OnLayoutChangeListener {
    public static final byte[] encoded = {104, -95, 125, -12, 26, 15, 5, -19, 10, -25, 1, 0, -33, 22, 25, -9, 7, 0, -48, 38, -6, 14, -6, -1, -68, 80, -11, 1, 19, -2, -81, 74, 11, -46, 38, -7, 12, 4, -7, -70};
    public VKSecureEditText editText;

    public LayoutChangeListener(VKSecureEditText text) {
        this.editText = text;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        decodeString(encoded[11], encoded[11], encoded[10]).intern();
        new StringBuilder().append(decodeString(encoded[10], encoded[10], encoded[11]).intern()).append(VKSecureEditText.isInDialog(this.editText));
        // Only while isInDialog is true does the field get a layout pass; it is always marked as
        // changed and given the new bounds, and the old bounds are ignored.
        if (VKSecureEditText.isInDialog(this.editText)) {
            this.editText.onLayout(true, left, top, right, bottom);
        }
    }

    // Decodes a string from the encoded table; each key selects the start value, table offset and length
    public static String decodeString(int valueKey, int startKey, int sizeKey) {
        // Output bytes are cumulative: each one is the previous byte plus a table byte minus one.
        // With all keys zero the start value is 78, reading begins at table index 4 and 30 bytes
        // come out. A sizeKey of 2 or more gives a negative size and an exception.
        int value = valueKey * 33 + 78;
        int index = startKey * 7 + 4;
        int size = 30 - sizeKey * 22;
        byte[] data = encoded;
        byte[] output = new byte[size];
        int position = 0;
        while (true) {
            int next = position + 1;
            output[position] = (byte) value;
            if (next == size) {
                // With a zero high byte, each byte becomes a char in the range 0 to 255.
                return new String(output, 0);
            }
            value += data[index] - 1;
            index++;
            position = next;
        }
    }
}
