/*
 * When run, acts only if the soft keyboard is shown or an input connection is marked pending. In
 * that case it clears the pending mark with false and reapplies the current caps-lock state in the
 * same way EditTextRefreshRunnable does. In every other case the run does nothing.
 */
package com.caldefen.android;

import com.caldefen.android.secure.keyboard.VKSecureEditText;

public final class EditTextStateRunnable implements Runnable
{
    public VKSecureEditText editText;

    public EditTextStateRunnable(VKSecureEditText text)
    {
        editText = text;
    }

    @Override
    public final void run()
    {
        if ((VKSecureEditText.isSoftKeyboardShown(editText)) || (VKSecureEditText.isConnectionPending(editText)))
        {
            // The pending mark is cleared even when only the keyboard-shown test passed, so both
            // triggers end with the flag false.
            VKSecureEditText.clearConnectionPending(editText, false);
            String ac = decoder(decodeTable[95], decodeTable[86], decodeTable[86]);
            ac = ac.intern();
            ac = decoder(decodeTable[86], decodeTable[95], decodeTable[95]);
            ac = ac.intern();
            VKSecureEditText.updateCapsLockState(editText, VKSecureEditText.getCapsLockState(editText));
        }
    }

    // Decodes an obfuscated string from decodeTable.
    static public String decoder(int valueKey, int lengthKey, int offsetKey)
    {
        // Produces 7*lengthKey + 49 bytes starting from 115 - 16*valueKey. Each next byte adds the
        // raw entry at offset, which starts at 48*offsetKey + 4, with no extra constant.
        final byte[] myDecodeTable = decodeTable;

        int offset = offsetKey * 48 + 4;
        int value = 115 - 16 * valueKey;
        int length = lengthKey * 7 + 49;

        byte bytes[] = new byte[length];
        int i = length - 1;
        int j = 0;

        do
        {
            bytes[j] = (byte) value;
            if(j == i)
                return new String(bytes, 0);
            j++;

            value  =  value + myDecodeTable[offset];
            offset++;

        } while(true);

    }

    public static final byte decodeTable[] = {
        76, 81, -121, -81, 12, -2, -63, 72, -11, -6, 
        20, -75, 51, 13, -10, 14, -3, -6, -5, -54, 
        69, -14, -2, 18, -3, -13, -55, 61, -6, 20, 
        -23, 13, -14, 17, -14, -54, 40, -11, 8, 18, 
        -2, 18, -3, -13, -32, 31, 5, 11, -32, 17, 
        19, -4, -11, 7, 8, -36, 18, -2, 18, -3, 
        -13, -26, 26, 20, -23, 13, -14, 17, -14, -68, 
        79, -1, -43, 47, -13, -4, 19, -15, -28, 37, 
        2, 5, -1, -49, 44, -1, 0, -9, -2, 17, 
        -11, 6, -1, -78, 68, 1, 7, -11, 24, -20, 
        -1, -68, 18, -2, 0, 61, 6
    };

}
