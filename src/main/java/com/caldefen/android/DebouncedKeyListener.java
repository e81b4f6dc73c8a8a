/*
 * Turns keyboard callbacks into two events for subclasses: onKeyInput for every key code except
 * -1, and onDoubleTapKey when -1 arrives twice within minKeyInterval milliseconds. The fields are
 * shared state between presses: lastKeyTime stamps the first of a possible pair, pressActive
 * records whether a press is still in progress, and the handler holds repeatRunnable, which is
 * posted after a single -1 press and cancelled by any other key or by a double tap. The other
 * listener callbacks do nothing, and the static accessors read the fields of a given listener.
 */
package com.caldefen.android;

import android.inputmethodservice.KeyboardView;
import android.os.Handler;

public abstract class DebouncedKeyListener implements KeyboardView.OnKeyboardActionListener
{
    /**
     * Set true for ordinary keys and for a single -1 press, and false once a double tap is
     * recognised.
     */
    public boolean pressActive;

    /**
     * Written only by a -1 press that is not a double tap. Presses at 1000, 1150 and 1180 ms give
     * two double taps (150 and 180 are both under 200), because the later presses never move the
     * stamp.
     */
    public long lastKeyTime = 0L;
    public long minKeyInterval = 200L;

    public Handler handler = new Handler();

    public int lastKeyCode;

    public int[] lastKeyCodes;

    /**
     * Built with this listener, so the runnable is tied to this instance and to its handler queue.
     */
    public DelayedKeyRunnable repeatRunnable = new DelayedKeyRunnable(this);

    @Override
    public void onKey(int keyCode, int[] keyCodes)
    {
        lastKeyCode = keyCode;
        lastKeyCodes = keyCodes;

        if (keyCode != -1)
        {
            pressActive = true;
            // Cancelling the pending runnable means a -1 press followed quickly by another key
            // does not also fire the delayed action.
            handler.removeCallbacks(repeatRunnable);
            onKeyInput(lastKeyCode);
        }

        else
        {
            String deItem = decoder(decodeTable[34], decodeTable[34], decodeTable[15]);
            deItem = deItem.intern();

            deItem = decoder(decodeTable[15], decodeTable[15], decodeTable[34]);
            deItem = deItem.intern();
            deItem +=  lastKeyTime;

            long currentTime = System.currentTimeMillis();

            // shift key: a second press within minKeyInterval counts as a double tap
            if (currentTime - lastKeyTime < minKeyInterval)
            {
                pressActive = false;
                handler.removeCallbacks(repeatRunnable);

                onDoubleTapKey(lastKeyCode);
            }

            else
            {
                pressActive = true;
                // The delay is a fixed 200 ms and does not follow later changes to minKeyInterval.
                handler.postDelayed(repeatRunnable, 200);

                lastKeyTime = currentTime;
            }
        }
    }

    public abstract void onDoubleTapKey(int keyCode);

    public abstract void onKeyInput(int keyCode);

    @Override
    public void onPress(int keyCode)
    {}

    @Override
    public void onRelease(int keyCode)
    {}

    @Override
    public void onText(CharSequence text)
    {}

    @Override
    public void swipeDown()
    {}

    @Override
    public void swipeLeft()
    {}

    @Override
    public void swipeRight()
    {}

    @Override
    public void swipeUp()
    {}

    // deobfuscation method
    static public String decoder(int valueKey, int lengthKey, int offsetKey)
    {
        // Produces 32 - 5*lengthKey bytes. The first byte is 40*valueKey + 68 truncated to a byte,
        // and each later byte adds decodeTable[offset] - 7 to the running value, with offset
        // starting at 26*offsetKey + 4. String(byte[], int) with a high byte of 0 maps each byte
        // to a char from 0 to 255.
        final byte[] myDecodeTable = decodeTable;

        int value = 40 * valueKey + 68;
        int offset = 26 * offsetKey + 4;
        int length = 32 - (5 * lengthKey);

        byte bytes[] = new byte[length];
        int l = 0;

        do
        {
            bytes[l++] = (byte)value;
            if(l == length)
                return new String(bytes, 0);

            value = value + myDecodeTable[offset] - 7;
            offset++;
        } while(true);
    }

    public static final byte[] decodeTable = {
        124, -80, 107, -34, -4, 25, 8, -77, 58, -4, 
        8, 4, 21, -45, 82, 1, 27, -82, 42, 48, 
        4, 1, 15, -68, 59, 28, 11, -1, -62, 33, 
        40, 4, 20, 13, 0, -4, 9, -15, 38, -28, 
        33, 27, -16, 20, -7, 24, -7, -28, 41, 24, 
        -4, 13, 6, -27, 36, 17, 8, -8, 16, -2, 20
    };

    public static boolean isPressActive(DebouncedKeyListener listener)
    {
        return listener.pressActive;
    }

    public static int getLastKeyCode(DebouncedKeyListener listener)
    {
        return listener.lastKeyCode;
    }

    public static int[] getLastKeyCodes(DebouncedKeyListener listener)
    {
        // Returns the array reference stored by the most recent onKey call, or null before any
        // key.
        return listener.lastKeyCodes;
    }

}
