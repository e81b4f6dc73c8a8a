package com.caldefen.android;

import java.util.ArrayList;
import java.util.List;

/**
 * The digits not yet given to a key while the numeric keypad is shuffled.
 */
public final class DigitPool {
    /**
     * Starts empty; the shuffle fills it with the digits still to be given out.
     */
    public List<Integer> digits = new ArrayList<>();
}
