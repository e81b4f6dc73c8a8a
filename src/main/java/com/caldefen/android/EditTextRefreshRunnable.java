/*
 * When run, reads the edit text's current caps-lock state and passes it straight back to
 * updateCapsLockState. Whatever that method refreshes is redone from the present state without
 * changing the state value.
 */
package com.caldefen.android;

import com.caldefen.android.secure.keyboard.VKSecureEditText;

public final class EditTextRefreshRunnable implements Runnable
{
    public VKSecureEditText editText;

    public EditTextRefreshRunnable(VKSecureEditText text)
    {
        this.editText = text;
    }

    @Override
    public final void run()
    {
        String ac = decoder(decodeTable[51], decodeTable[51], decodeTable[18]);
        ac = ac.intern();

        ac = decoder(decodeTable[18], decodeTable[18], decodeTable[51]);
        ac = ac.intern();

        VKSecureEditText.updateCapsLockState(editText, VKSecureEditText.getCapsLockState(editText));
    }

    // Decodes an obfuscated string from decodeTable.
    static public String decoder(int lengthKey, int offsetKey, int valueKey)
    {
        // Produces exactly 53 - 4*lengthKey bytes, because j stops at length - 1 inclusive. The
        // first byte is 99 + 16*valueKey, and each next byte adds decodeTable[offset] - 5, with
        // offset starting at 52 - 48*offsetKey.
        final byte[] myDecodeTable = decodeTable;

        int value = 99 + valueKey * 16;
        int offset = 52 - 48 * offsetKey;
        int length = 53 - 4 * lengthKey;

        byte bytes[] = new byte[length];
        int i = length - 1;
        int j = 0;

        do
        {
            bytes[j] = (byte) value;
            if(j == i)
                return new String(bytes, 0);
            j++;

            value  =  value + myDecodeTable[offset] - 5;
            offset++;

        } while(true);

    }

    public static final byte decodeTable[] = {
        101, 91, -7, -92, 17, 3, -58, 77, -6, -1, 
        25, -70, 56, 18, -5, 19, 2, -1, 0, -49, 
        74, -9, 3, 23, 2, -8, -50, 66, -1, 25, 
        -18, 18, -9, 22, -9, -49, 45, -6, 13, 23, 
        3, 23, 2, -8, -27, 36, 10, 16, -27, 22, 
        24, 1, -6, 12, 13, -31, 23, 3, 23, 2, 
        -8, -21, 31, 25, -18, 18, -9, 22, -9, -63, 
        84, 4, -38, 49, 4, -3, 8, 3, 19, 2, 
        -12, 24, -6, 11, 4, -38, 42, -2, 18, -2, 
        3, 4, -63, 73, 6, 12, -6, 29, -84, 22, 
        9, 0, 66, 11
    };

}
