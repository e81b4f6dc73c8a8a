/*
 * Holds sixteen two-character strings in static fields that are not final, so any class in the
 * package can read or replace them.
 */
package com.jalvolia.zoom.sdk;

final class StringKeys {
    static String keyEight = "bx";
    static String keyEleven = "2f";
    static String keyFifteen = "7f";
    static String keyFive = "93";
    static String keyFour = "ku";
    static String keyFourteen = "13";
    static String keyNine = "12";
    static String keyOne = "b7";
    static String keySeven = "4h";
    static String keySix = "hj";
    static String keySixteen = "h7";
    static String keyTen = "in";
    static String keyThirteen = "7c";
    static String keyThree = "lp";
    static String keyTwelve = "i9";
    static String keyTwo = "z7";

    StringKeys() {
    }
}
