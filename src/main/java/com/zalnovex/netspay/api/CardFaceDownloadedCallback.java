package com.zalnovex.netspay.api;

/**
 * Told when a card face has been downloaded, or when that failed.
 */
public interface CardFaceDownloadedCallback {
    /**
     * The card face index arrives as a string, not a number.
     */
    void refreshDisplay(String cardFaceIndex);

    void cardfaceError(String respCode, String error);
}
