/*
 * Builds and drives an on-screen keypad for a VKSecureEditText. createKeyboardView inflates the
 * view and picks layouts from the field's input class: four text keyboards, or one numeric
 * keyboard with optional digit shuffling. It then registers this object as the action listener, so
 * it has to run before any key callback, since both callbacks dereference keyboardView. Incoming
 * codes are routed by which keyboard object is on screen: delete becomes a KEYCODE_DEL event, code
 * 10 fires the editor action, mode change and shift swap layouts, and other codes are appended as
 * characters. capsLockState tracks LOWER, a one-shot UPPER and a locked UPPER_ALL across these
 * swaps.
 */
package com.caldefen.android;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.inputmethod.EditorInfo;

import com.caldefen.android.secure.keyboard.CapsLockState;
import com.caldefen.android.secure.keyboard.VKSecureEditText;
import com.caldefen.android.secure.keyboard.VKeySecureKeypad;

import java.util.Collections;

public final class SecureKeypadController extends DebouncedKeyListener
{
    public final Context context;

    public final VKSecureEditText editText;

    /**
     * Index d holds the character code of digit d ('0' is 48), so a shuffled key showing digit d
     * also sends d.
     */
    public static final int[] DIGIT_CODES = { 48, 49, 50, 51, 52, 53, 54, 55, 56, 57 };

    /**
     * Consulted only when the numeric keyboard is built.
     */
    public final boolean shuffleDigits;

    // Keyboards
    public Keyboard currentKeyboard;
    /**
     * These stay null until createKeyboardView runs. A text field gets the four text keyboards and
     * leaves numericKeyboard null; number, date-time and phone fields get the reverse. Routing
     * compares them by identity with the keyboard currently on screen.
     */
    public Keyboard lowerKeyboard;
    public Keyboard numericKeyboard;
    public Keyboard symbolsKeyboard;
    public Keyboard symbols2Keyboard;
    public Keyboard upperKeyboard;

    /**
     * Told about code 10 before the editor action runs.
     */
    public SpecialKeyListener listener;

    public KeyboardView keyboardView;

    /**
     * The constructor replaces this default with its cs argument.
     */
    public CapsLockState capsLockState = CapsLockState.CAPS_LOCK_STATE_LOWER;

    /**
     * The listener argument is a VKSecureEditText stored as a SpecialKeyListener, so that class
     * must implement the interface. The context is taken from the edit text.
     */
    public SecureKeypadController(final VKSecureEditText editText, final boolean shuffleDigits,
            VKSecureEditText listener, CapsLockState cs)
    {
        this.editText = editText;
        this.context = editText.getContext();

        this.shuffleDigits = shuffleDigits;
        this.listener = listener;

        this.capsLockState = cs;
    }

    public final KeyboardView createKeyboardView()
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                decoder(decodeTable2[28], decodeTable2[11] - 1, -decodeTable2[82]));

        if (inflater != null)
        {
            keyboardView = (KeyboardView)inflater.inflate(VKeySecureKeypad.VKSecureKeyboardLayout, null);
        }

        keyboardView.setPreviewEnabled(false);

        // Only the class bits are kept. For example, TYPE_CLASS_NUMBER combined with a password
        // variation still selects the numeric keyboard.
        final int inputType = editText.getInputType() & InputType.TYPE_MASK_CLASS;

        if (inputType == InputType.TYPE_CLASS_TEXT)
        {

            lowerKeyboard = new Keyboard(this.context, VKeySecureKeypad.qwertyLayout);
            upperKeyboard = new Keyboard(this.context, VKeySecureKeypad.qwertyCapsLayout);
            symbolsKeyboard = new Keyboard(this.context, VKeySecureKeypad.numbersSymbolsLayout);
            symbols2Keyboard = new Keyboard(this.context, VKeySecureKeypad.numbersSymbolsLayout2);

            // A field created under either upper state starts on the upper layout; LOWER starts on
            // the lower one.
            if ((capsLockState == CapsLockState.CAPS_LOCK_STATE_UPPER)
                    || (capsLockState == CapsLockState.CAPS_LOCK_STATE_UPPER_ALL))
            {
                keyboardView.setKeyboard(upperKeyboard);
            }
            else
            {
                keyboardView.setKeyboard(lowerKeyboard);
            }
        }
        else if ((inputType == InputType.TYPE_CLASS_NUMBER) || (inputType == InputType.TYPE_CLASS_DATETIME)
                || (inputType == InputType.TYPE_CLASS_PHONE))
        {

            numericKeyboard = new Keyboard(this.context, VKeySecureKeypad.numbersLayout);
            keyboardView.setKeyboard(numericKeyboard);

            // Shuffling runs after setKeyboard because shuffleNumberKeys acts only when the view
            // already shows numericKeyboard.
            if (shuffleDigits)
            {
                shuffleNumberKeys();
            }
        }

        // Caches whichever keyboard the view now holds, which is the inflated default when the
        // input class matched neither branch.
        currentKeyboard = keyboardView.getKeyboard();

        keyboardView.setOnKeyboardActionListener(this);
        return keyboardView;
    }

    /**
     * The listener is notified with 10 first; then the field's IME action id, masked from its
     * options, is passed to onEditorAction.
     */
    private void performEditorAction()
    {
        listener.onSpecialKeyClicked(10);
        final int actionId = editText.getImeOptions() & EditorInfo.IME_MASK_ACTION;
        editText.onEditorAction(actionId);
    }

    /**
     * Implements one-shot shift. With state UPPER, any key other than shift or mode change,
     * pressed while the upper layout is showing, drops back to lower and LOWER. For example, shift
     * on lower, then 'a', gives 'A' and returns to lower. UPPER_ALL is never reset here.
     */
    private void resetShiftAfterKey(final int primaryCode)
    {
        if ((primaryCode != Keyboard.KEYCODE_SHIFT) && (primaryCode != Keyboard.KEYCODE_MODE_CHANGE)
                && (capsLockState == CapsLockState.CAPS_LOCK_STATE_UPPER))
        {
            currentKeyboard = keyboardView.getKeyboard();

            if (currentKeyboard == upperKeyboard)
            {
                keyboardView.setKeyboard(lowerKeyboard);

                capsLockState = CapsLockState.CAPS_LOCK_STATE_LOWER;
            }
        }
    }

    /**
     * Gives each digit key a distinct digit drawn from a pool of 0 to 9, rewriting both its label
     * and its primary code. The pool is shuffled, then indexed by normalizedCounter scaled by size
     * - 1 and truncated. With 10 left and a value of 0.5, the index is (int)(9*0.5) = 4. With one
     * digit left, the index is always 0.
     */
    private void shuffleNumberKeys()
    {
        final DigitPool set = new DigitPool();

        for (int num = 0; num <= 9; num++)
        {
            set.digits.add(Integer.valueOf(num));
        }

        currentKeyboard = keyboardView.getKeyboard();

        if (currentKeyboard == numericKeyboard)
        {
            for (Keyboard.Key k : currentKeyboard.getKeys())
            {

                // Only keys whose primary code is '0' to '9' are rewritten; delete, enter and
                // other keys keep their codes.
                if ((k.codes[0] >= 48) && (k.codes[0] <= 57))
                {
                    int choice = -1;

                    // Randomly determine which number will the button display.
                    if (!set.digits.isEmpty())
                    {
                        Collections.shuffle(set.digits);

                        int randomNumber = (int) ((set.digits.size() - 1)
                                * StoredCounterReader.normalizedCounter(0.0D, 1.0D));

                        choice = ((Integer) set.digits.get(randomNumber)).intValue();

                        set.digits.remove(randomNumber);
                    }

                    // Label and code are rewritten together so the digit shown is the digit sent.
                    k.label = ("" + choice);
                    k.codes[0] = DIGIT_CODES[choice];
                }
            }
        }
    }

    @Override
    public final void onKeyInput(int code)
    {
        String eb = decoder(decodeTable2[14] + 1, 54, decodeTable2[77]);
        eb = decoder(decodeTable2[4] + 1, -decodeTable2[47], decodeTable2[11]);
        eb += code;
        eb = decoder(decodeTable2[14] + 1, 54, decodeTable2[77]);
        eb = decoder(decodeTable2[4] + 1, decodeTable2[68], decodeTable2[4] + 1);
        eb += capsLockState;

        // Re-read on every key because shift and mode change swap the view's keyboard between
        // calls.
        currentKeyboard = keyboardView.getKeyboard();

        if (currentKeyboard == lowerKeyboard)
        {
            switch (code)
            {
                case Keyboard.KEYCODE_DELETE:
                    // Deletion is delivered as a single ACTION_DOWN KEYCODE_DEL event to the
                    // field.
                    editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                    break;

                case Keyboard.KEYCODE_MODE_CHANGE:
                    keyboardView.setKeyboard(symbolsKeyboard);
                    break;

                case 10: // newline
                    performEditorAction();
                    break;

                case Keyboard.KEYCODE_SHIFT:
                    // Enters one-shot upper; resetShiftAfterKey skips this shift code, so the
                    // reset waits for the next character.
                    keyboardView.setKeyboard(upperKeyboard);
                    capsLockState = CapsLockState.CAPS_LOCK_STATE_UPPER;
                    break;

                default:
                    editText.addText(String.valueOf((char) code));
                    break;
            }
            resetShiftAfterKey(code);
        }

        else if (currentKeyboard == upperKeyboard)
        {
            switch (code)
            {
                case Keyboard.KEYCODE_DELETE:
                    editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                    break;

                case Keyboard.KEYCODE_MODE_CHANGE:
                    keyboardView.setKeyboard(symbolsKeyboard);
                    break;

                case 10: // newline
                    performEditorAction();
                    break;

                case Keyboard.KEYCODE_SHIFT:
                    // Switches the layout back to lower but leaves capsLockState as it was.
                    keyboardView.setKeyboard(lowerKeyboard);
                    break;

                default:
                    // Character.toUpperCase(int) maps 97 ('a') to 65 ('A') and returns non-letters
                    // unchanged.
                    editText.addText(String.valueOf((char) Character.toUpperCase(code)));
                    break;
            }

            resetShiftAfterKey(code);
        }

        else if (currentKeyboard == symbolsKeyboard)
        {
            switch (code)
            {
                case Keyboard.KEYCODE_DELETE:
                    editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                    break;

                case Keyboard.KEYCODE_MODE_CHANGE:
                    // Leaving symbols returns to upper only when caps are locked. Under UPPER or
                    // LOWER it goes to lower without changing the state.
                    if (capsLockState == CapsLockState.CAPS_LOCK_STATE_UPPER_ALL)
                    {
                        keyboardView.setKeyboard(upperKeyboard);
                    }
                    else
                    {
                        keyboardView.setKeyboard(lowerKeyboard);
                    }
                    break;

                case 10: // newline
                    performEditorAction();
                    break;

                case Keyboard.KEYCODE_SHIFT:
                    // On the symbol pages, shift toggles between the two pages instead of changing
                    // case.
                    keyboardView.setKeyboard(symbols2Keyboard);
                    break;

                default:
                    editText.addText(String.valueOf((char) code));
                    break;
            }
        }

        else if (currentKeyboard == symbols2Keyboard)
        {
            switch (code)
            {
                case Keyboard.KEYCODE_DELETE:
                    editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                    break;

                case Keyboard.KEYCODE_MODE_CHANGE:
                    if (capsLockState == CapsLockState.CAPS_LOCK_STATE_UPPER_ALL)
                    {
                        keyboardView.setKeyboard(upperKeyboard);
                    }
                    else
                    {
                        keyboardView.setKeyboard(lowerKeyboard);
                    }
                    break;

                case 10: // newline
                    performEditorAction();
                    break;

                case Keyboard.KEYCODE_SHIFT:
                    keyboardView.setKeyboard(symbolsKeyboard);
                    break;

                default:
                    editText.addText(String.valueOf((char) code));
                    break;
            }
        }
        else if (currentKeyboard == numericKeyboard)
        {
            // Only delete and code 10 are special here; every other code, including shuffled
            // DIGIT_CODES values, is appended as its char.
            switch (code)
            {
                case Keyboard.KEYCODE_DELETE:
                    editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                    break;

                case 10: // newline
                    performEditorAction();
                    break;

                default:
                    editText.addText(String.valueOf((char) code));
                    break;
            }
        }

    }

    @Override
    public final void onDoubleTapKey(int code)
    {
        String ac = decoder(decodeTable2[14] + 1, 54, decodeTable2[77]);
        final int seed = decodeTable2[4] + 1;
        ac = decoder(seed, seed | 0x55, decodeTable2[83]);
        ac += code;

        // Only a double tap on shift has an effect; every other code is ignored.
        currentKeyboard = keyboardView.getKeyboard();

        if (code == Keyboard.KEYCODE_SHIFT)
        {
            if (currentKeyboard == lowerKeyboard)
            {
                ac = decoder(decodeTable2[14] + 1, 54, decodeTable2[77]);
                ac = decoder(decodeTable2[28], decodeTable2[28] - 3, decodeTable2[10]);
                keyboardView.setKeyboard(upperKeyboard);

                // A double tap on lower locks caps, and later mode-change returns from symbols
                // land on upper.
                capsLockState = CapsLockState.CAPS_LOCK_STATE_UPPER_ALL;
            }
            else
            {
                ac = decoder(decodeTable2[14] + 1, 54, decodeTable2[77]);
                ac = decoder(-decodeTable2[76], baseOffset + 2, decodeTable2[10]);
                // From any keyboard other than lower, whether upper, either symbol page or
                // numeric, a double tap goes to lower and clears caps to LOWER.
                keyboardView.setKeyboard(lowerKeyboard);

                capsLockState = CapsLockState.CAPS_LOCK_STATE_LOWER;
            }
        }
    }

    // Decodes an obfuscated string from decodeTable2.
    static public String decoder(int valueKey, int offsetKey, int lengthKey)
    {
            // Produces 22 - lengthKey bytes starting from 111 - valueKey. Each next byte is the
            // previous minus decodeTable2[offset] minus 2, with offset starting at 89 - offsetKey.
            // The result is interned.
            final byte[] myDecodeTable = decodeTable2;

            int value = 111 - valueKey;
            int length = 22 - lengthKey;
            int offset = 89 - offsetKey;

            byte bytes[] = new byte[length];

            int l = 0;
            do
            {
                bytes[l++] = (byte) value;

                if(l == length)
                    break;

                value = value - myDecodeTable[offset] - 2;
                offset++;

            } while(true);

            return new String(bytes, 0).intern();
    }

    /**
     * Used as baseOffset + 2 for an offsetKey in onDoubleTapKey; because it is public and not
     * final, changing it changes which entries that call reads.
     */
    public static int baseOffset = 0x44;

    public static final byte decodeTable2[] = {
        59, -86, -61, -91, -1, 40, -45, -8, 17, -12, 
        5, 15, -15, -17, 24, 9, -28, -22, 61, -29, 
        -2, 9, -15, 47, -45, -2, 74, -86, 3, 77, 
        -78, -5, -10, 16, -15, 9, -2, -28, -22, 21, 
        -15, 12, -19, 12, 12, -21, 2, -20, -1, 22, 
        9, -28, -22, 87, -79, 40, -32, -17, -5, 37, 
        -37, 10, -10, 22, -35, 17, -21, 13, 41, -1, 
        22, 9, -28, -22, 61, 9, -26, 8, 
        -8, -1, 19, -12, -7, 6, -8, 9, 
        -21, 13, -15, -5, -10, 16, -15, 80, 
        -86, 3, 77, -55, -29, -2, 9, -15, 
        47, -45, -2
    };

}
