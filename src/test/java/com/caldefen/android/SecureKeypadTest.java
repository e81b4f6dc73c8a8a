package com.caldefen.android;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.text.InputType;

import com.caldefen.android.secure.keyboard.VKSecureEditText;
import com.caldefen.android.secure.keyboard.VKeySecureKeypad;
import com.quamera.nofsdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SecureKeypadTest {

    /**
     * Finds a key by label, not by position, because the randomized pad moves the digits on each
     * build. A missing label fails the test.
     */
    private static Keyboard.Key keyLabelled(Keyboard keyboard, String label) {
        for (Keyboard.Key key : keyboard.getKeys()) {
            if (label.contentEquals(key.label)) {
                return key;
            }
        }
        throw new AssertionError("no key " + label);
    }

    @Test
    public void digitsTypedOnTheShuffledPinPadReachTheField() {
        // The keypad resources as the payment SDK's NofService sets them.
        VKeySecureKeypad.VKSecureKeyboardLayout = R.xml.vk_input1;
        VKeySecureKeypad.VKSecureEditTextAttrs = R.styleable.VKSecureEditText;
        VKeySecureKeypad.VKSecureEditTextInDialogIdx = R.styleable.VKSecureEditText_inDialog;
        VKeySecureKeypad.VKSecureEditTextRandomizedIdx = R.styleable.VKSecureEditText_randomized;
        VKeySecureKeypad.numbersLayout = R.xml.vk_keyboard_numbers;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // As the payment SDK's PIN layouts (fragment_pin_overlay*.xml) declare it: a numeric
        // password field with a shuffled pad.
        VKSecureEditText pin = new VKSecureEditText(activity, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.inputType, "numberPassword")
                .addAttribute(R.attr.randomized, "true")
                .build());
        activity.setContentView(pin);
        // The pad must be the shuffled one. The label lookup below keeps the typing check valid
        // whatever order the shuffle gives.
        assertEquals(true, pin.getRandomized());
        Keyboard pad = VKSecureEditText.getKeyboardView(pin).getKeyboard();

        for (String digit : new String[]{"4", "0", "7", "1"}) {
            Keyboard.Key key = keyLabelled(pad, digit);
            // Each key goes through onKey with its codes, as a tap on the pad would, not through
            // the field's text.
            pin.keyboardLayoutHolder.onKey(key.codes[0], key.codes);
        }
        assertEquals("4071", pin.getText().toString());

        // DEL removes only the last digit, so 4071 becomes 407.
        Keyboard.Key delete = keyLabelled(pad, "DEL");
        pin.keyboardLayoutHolder.onKey(delete.codes[0], delete.codes);
        assertEquals("407", pin.getText().toString());
    }
}
