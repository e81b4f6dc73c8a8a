/*
 * Takes a dashless random UUID, writes a position from 2 to 9 as its second character, and
 * overwrites the character there with the caller's nonce, or with two caller characters at that
 * position and its mirror.
 */
package com.jalvolia.zoom.sdk;

import java.util.Random;
import java.util.UUID;

final class NonceStringMixer {
    static String mixInNonce(String nonceToMixIn){
        Random rand = new Random();
        int mixMeAt = rand.nextInt(8) + 2; // Random number between 2 and 9 inclusive.
        String uid = UUID.randomUUID().toString();
        uid = uid.replace("-", "");

        String mixedNonce = uid.substring(0, 1) + Integer.toString(mixMeAt) + uid.substring(2);
        mixedNonce = mixedNonce.substring(0, mixMeAt) + nonceToMixIn + mixedNonce.substring(mixMeAt + 1);
        return mixedNonce;
    }

    static String mixInChars(String charsToMixIn){
        Random rand = new Random();
        int mixMeAt = rand.nextInt(8) + 2; // Random number between 2 and 9 inclusive.
        String uid = UUID.randomUUID().toString();
        uid = uid.replace("-", "");

        String mixedNonce = uid.substring(0, 1) + Integer.toString(mixMeAt) + uid.substring(2);
        // Mirror index: mixMeAt 4 gives 32 - 1 - 4 = 27; its range of 22 to 29 never hits the
        // first insert or the digit.
        int secondIdx = uid.length() - 1 - mixMeAt;
        mixedNonce = mixedNonce.substring(0, mixMeAt) + charsToMixIn.charAt(0) + mixedNonce.substring(mixMeAt + 1);
        mixedNonce = mixedNonce.substring(0, secondIdx) + charsToMixIn.charAt(1) + mixedNonce.substring(secondIdx + 1);
        return mixedNonce;
    }
}
