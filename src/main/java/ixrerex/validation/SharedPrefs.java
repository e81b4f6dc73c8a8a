package ixrerex.validation;

import com.ixrerex.bam.enums.CreditCardType;

/**
 * Formatting of card numbers in place, so that no extra copies of the digits are made.
 */
final class SharedPrefs {

    private static final int VISIBLE_LEADING_DIGITS = 6;
    private static final int VISIBLE_TRAILING_DIGITS = 4;

    private SharedPrefs() {
    }

    /**
     * Groups the digits with single spaces by the card type's grouping (4-4-4-4 when unknown); digits
     * beyond the groups stay in a last group.
     */
    static void groupCardNumber(StringBuilder number, CreditCardType cardType) {
        // Runs backwards so that deleting a space does not shift the characters still to be
        // checked.
        for (int i = number.length() - 1; i >= 0; i--) {
            if (number.charAt(i) == ' ') {
                number.deleteCharAt(i);
            }
        }
        int[] groups = cardType != null ? cardType.getGroups() : CreditCardType.VISA.getGroups();
        int position = 0;
        for (int group : groups) {
            position += group;
            // No space goes at or past the end: 16 digits with 4-4-4-4 give 19 characters, with no
            // trailing space.
            if (position >= number.length()) {
                return;
            }
            number.insert(position, ' ');
            // Steps over the inserted space so that the next group counts digits only.
            position++;
        }
    }

    /**
     * Replaces every digit but the first six and the last four with 'X' (spaces are kept).
     */
    static void maskCardNumber(StringBuilder number) {
        int digits = 0;
        for (int i = 0; i < number.length(); i++) {
            if (number.charAt(i) != ' ') {
                digits++;
            }
        }
        int seen = 0;
        for (int i = 0; i < number.length(); i++) {
            if (number.charAt(i) == ' ') {
                continue;
            }
            // Counts digits, not positions, so spaces from grouping don't move the visible ones;
            // with 10 or fewer digits nothing is masked.
            if (seen >= VISIBLE_LEADING_DIGITS && seen < digits - VISIBLE_TRAILING_DIGITS) {
                number.setCharAt(i, 'X');
            }
            seen++;
        }
    }
}
