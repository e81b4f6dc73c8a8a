/*
 * When run, moves the edit text's root view upward if the field would sit below the top of its
 * keyboard view. It compares the field's screen Y with the keyboard view's screen Y minus the
 * field height and applies the difference as a negative root translation. It returns without
 * change when there is no keyboard view, when the keyboard reports a screen Y of 0, or when the
 * field already fits.
 */
package com.caldefen.android;

import com.caldefen.android.secure.keyboard.VKSecureEditText;

public final class EditTextOffsetRunnable implements Runnable
{
    public VKSecureEditText editText;

    public EditTextOffsetRunnable(VKSecureEditText text)
    {
        editText = text;
    }

    @Override
    public final void run()
    {
        String ac = decoder(decodeTable[12], decodeTable[11], decodeTable[9]);
        ac = ac.intern();

        ac = decoder(decodeTable[9] - 1, decodeTable[61], decodeTable[61] - 5);
        ac = ac.intern();

        // The keyboard view is fetched again further down, so this check is what keeps the second
        // lookup from being null.
        if (VKSecureEditText.getKeyboardView(editText) == null)
        {
            return;
        }

        final int location[] = new int[2];
        editText.getLocationOnScreen(location);

        int location2[] = new int[2];
        VKSecureEditText.getKeyboardView(editText).getLocationOnScreen(location2);

        int y1 = location[1];
        int y2 = location2[1];

        // A keyboard top of 0 is treated as not positioned yet, and nothing is moved.
        if (y2 == 0)
        {
            return;
        }

        y2 -= editText.getHeight();

        // For a field top of 1500, a keyboard top of 1400 and a field height of 100: y2 is 1300
        // and offset is 200. The root is translated by -200, which puts the field's top at 1300,
        // just above the keyboard.
        int offset = y1 - y2;

        ac = decoder(decodeTable[12], decodeTable[11], decodeTable[9]);
        ac = ac.intern();

        ac = decoder(decodeTable[13], decodeTable[9] - 1, decodeTable[9] - 1);
        ac = ac.intern();

        ac +=  offset;

        // A zero or negative offset leaves any earlier translation as it was; it is not reset
        // here.
        if(offset > 0)
        {
            VKSecureEditText.setRootTranslation(editText, -offset);
        
        }
    }

    // Decodes an obfuscated string from decodeTable.
    static public String decoder(int offsetKey, int lengthKey, int valueKey)
    {
        // Produces 53 - 2*lengthKey bytes starting from 115 - 16*valueKey. The offset begins at
        // 103 - 4*offsetKey and is advanced before each read, so the first delta comes from one
        // past that index. Each next byte is the previous value minus the entry minus 1.
        final byte[] myDecodeTable = decodeTable;

        int value = 115 - 16 * valueKey;
        int length = 53 - 2 * lengthKey;
        int offset = 103 - 4 * offsetKey;

        byte bytes[] = new byte[length];
        int i = 0;

        do
        {
            bytes[i++] = (byte) value;
            offset++;
            if(i == length)
                break;

            value = value - myDecodeTable[offset] - 1;

        } while(true);

        return new String(bytes, 0);
    }

    public static final byte decodeTable[] =
    {
        22, -36, 96, -56, 10, -8, -9, 35, -19, 1, 
        -19, 2, 12, 25, -27, -21, 22, -14, 13, -18, 
        13, 67, -69, -12, 78, -85, 1, 16, -14, -6, 
        6, 10, -20, 14, 20, -18, -18, 12, -10, -7, 
        29, -20, 3, -19, 86, -69, -6, 2, -1, 15, 
        -12, -12, -10, 15, 42, 25, -13, 1, 62, -73, 
        10, 5, -21, 74, -52, -14, 9, -15, 2, 5, 
        4, 53, -70, 13, 1, -19, 2, 12, 54, -62, 
        5, -21, 22, -14, 13, -18, 13, 53, -41, 10, 
        -9, -19, 1, -19, 2, 12, 31, -32, -6, -12, 
        31, -18, -20, 3, 10, -8, -9, 35, -19, 1, 
        -19, 2, 12, 25, -27, -21, 22, -14, 13, -18, 
        13, 67, -69, -12, 78, -85, 1, 16, -14, -6, 
        6, 10, -20, 14, 20, -18, -18, 12, -10, -7, 
        29, -20, 3, -19, 60, 25
    };

}
