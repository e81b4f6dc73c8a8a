/*
 * Acts as a one-shot layout listener that places the edit text's popup window once the anchor view
 * has been laid out. It unregisters itself first. Then, only if the popup exists and is showing,
 * it computes a vertical position from the usable screen height, the root view's screen top and a
 * 220 dp margin. The horizontal position and width come from VKSecureEditText helpers given the
 * anchor. These values go to PopupWindow.update with a height of -1, which keeps the current
 * height.
 */
package com.caldefen.android;

import android.view.View;

import com.caldefen.android.secure.keyboard.VKSecureEditText;

public final class PopupLayoutListener implements View.OnLayoutChangeListener
{
    /**
     * The view this listener is registered on; it also serves as the reference for the popup's x
     * position and width.
     */
    public View anchorView;

    public VKSecureEditText editText;

    public PopupLayoutListener(VKSecureEditText text, View view)
    {
        this.editText = text;
        this.anchorView = view;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop,
            int oldRight, int oldBottom)
    {
        // Removing the listener before anything else makes it fire once per registration, so later
        // layout changes of the anchor do not move the popup unless it is added again.
        anchorView.removeOnLayoutChangeListener(this);

        if ((VKSecureEditText.getPopupWindow(editText) != null)
                && (VKSecureEditText.getPopupWindow(editText).isShowing()))
        {
            final int[] windowLocation = new int[2];

            editText.getRootView().getLocationOnScreen(windowLocation);

            // The root view's screen top is subtracted, so dy is measured from the top of this
            // window. With a usable height of 2000, a root top of 100 and 220 dp converting to 440
            // px, dy = 1900 - 440 = 1460.
            int dy = editText.getAppUsableScreenSize().y - windowLocation[1];
            dy -= VKSecureEditText.convertDpToPixel(220.0F);

            String ac = decoder(decodeTable[157], decodeTable[75], decodeTable[81]);
            ac = ac.intern();

            ac = decoder(decodeTable[93], decodeTable[157], decodeTable[157] | 0x60);
            ac = ac.intern();

            ac +=  dy;
            final int dx = VKSecureEditText.xOffsetOf(editText, anchorView);

            ac = decoder(decodeTable[157], decodeTable[75], decodeTable[81]);
            ac = ac.intern();

            ac = decoder(decodeTable[93], decodeTable[93], decodeTable[93] | 0x9d);
            ac = ac.intern();

            ac +=  dx;

            final int dwidth = VKSecureEditText.visibleWidthOf(editText, anchorView);

            ac = decoder(decodeTable[157], decodeTable[75], decodeTable[81]);
            ac = ac.intern();

            ac = decoder(decodeTable[93], decodeTable[9], decodeTable[9] | 0x29);
            ac = ac.intern();

            ac +=  dwidth;

            // The popup is fetched again here rather than reused from the check, so the showing
            // test and the update go through the same getter.
            VKSecureEditText.getPopupWindow(editText).update(dx, dy, dwidth, -1);
        }
    }

    // Decodes an obfuscated string from decodeTable.
    static public String decoder(int valueKey, int lengthKey, int offsetKey)
    {
            // Produces 63 - 2*lengthKey bytes starting from 115 - 16*valueKey. The offset starts
            // at offsetKey + 4 and is advanced before each byte, so the first entry read is
            // offsetKey + 5. Each next byte subtracts that entry.
            final byte[] myDecodeTable = decodeTable;

            int value = 115 - 16 * valueKey;
            int length = 63 - 2 * lengthKey;
            int offset = offsetKey + 4;

            byte bytes[] = new byte[length];
            int l = 0;
            do
            {
                offset++;
                bytes[l++] = (byte) value;
                if(l == length)
                    break;

                value -= myDecodeTable[offset];

            } while(true);

            return new String(bytes, 0);
    }

    public static final byte decodeTable[] = {
        104, -95, 125, -12, -12, 2, 63, -72, 11, 6, 
        -20, 75, -51, -13, 10, -14, 3, 6, 5, 54, 
        -69, 14, 2, -18, 3, 13, 55, -61, 6, -20, 
        23, -13, 14, -17, 14, 54, -40, 11, -8, -18, 
        2, -18, 3, 13, 32, -31, -5, -11, 32, -17, 
        -19, 4, 11, -7, -8, 36, -18, 2, -18, 3, 
        13, 26, -26, -20, 23, -13, 14, -17, 14, 68, 
        -84, 2, 17, -13, -5, 7, 11, -19, 15, 21, 
        -31, -1, 27, -27, 26, -19, 4, -18, 87, -83, 
        16, -15, 13, 0, -9, 23, -18, 5, -16, 12, 
        46, 26, 11, -7, -8, 36, -18, 2, -18, 3, 
        13, 26, -26, -20, 23, -13, 14, -17, 14, 68, 
        -84, 2, 17, -13, -5, 7, 11, -19, 15, 21, 
        -31, -1, 27, -27, 26, -19, 4, -18, 87, -77, 
        34, -26, -20, 23, -13, 14, -17, 14, 21, -23, 
        0, -13, 14, -15, 76, -81, 41, 1, -4, 42, 
        -17, 26, 11, -7, -8, 36, -18, 2, -18, 3, 
        13, 26, -26, -20, 23, -13, 14, -17, 14, 68, 
        -84, 2, 17, -13, -5, 7, 11, -19, 15, 21, 
        -31, -1, 27, -27, 26, -19, 4, -18, 87, -84, 
        2, 17, -13, -5, 7, 11, -19, 15, 21, -31, 
        -1, 27, -27, 26, -19, 4, -18, 87, -88, 40, 
        1, -4, 25, 26
    };

}
