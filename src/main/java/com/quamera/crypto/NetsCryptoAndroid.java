/*
 * Encrypts a PIN read from an input field, all within the constructor. It makes a fresh 16-byte
 * client random and passes the field text, server random, client random, algorithm name and RSA
 * key parts to an OBMApplet. On success it stores the encrypted result and the PIN length. The
 * field is cleared whether the call succeeds or fails, so callers read the outcome only through
 * the getters.
 */
package com.quamera.crypto;

import android.widget.EditText;

import java.security.SecureRandom;

/**
 * The main interface that takes care of providing PIN block encryption service. By using
 * this interface the client is able to encrypt the user PIN and obtain the encrypted PIN block.
 */

public class NetsCryptoAndroid {

    private String clientRandom;
    private String exponent;
    private String modulus;
    private String serverRandom;
    private EditText secureEditText;
    private SecureRandom secureRandom;
    private String encryptedPin;
    private int actualPinLength;

    private static final String TAG = NetsCryptoAndroid.class.getCanonicalName();

    public String getEncryptedPin() {
        return encryptedPin;
    }

    public int getActualPinLength() { return actualPinLength; }

    public String getClientRandom() {
        return clientRandom;
    }

    private static final String ENCRYPTION_ALGO = "SHA2-512";

    public NetsCryptoAndroid(EditText editText, String serverRandom, String exponent, String modulus) {
        secureEditText = editText;
        this.serverRandom = serverRandom;
        this.exponent = exponent;
        this.modulus = modulus;
        secureRandom = new SecureRandom();

        // Encryption runs during construction, so the getters hold their final values once the
        // constructor returns. On failure, getEncryptedPin stays null and getActualPinLength stays
        // 0.
        encryptPin();

    }

    private byte[] getRandom(int length) {
        byte[] returnValue = new byte[length];
        secureRandom.nextBytes(returnValue);
        return returnValue;
    }

    private void encryptPin() {
        try {

            // generate client random
            clientRandom = SHA2.bytesToHex(getRandom(16));
            // The 16 random bytes become 32 hex characters. Uppercasing gives the value one fixed
            // letter case both when sent onward and when returned by getClientRandom.
            clientRandom = clientRandom.toUpperCase();

        } catch (Exception ex) {
            LogUtil.logException(TAG, ex);
        }

        // A missing exponent is replaced by a fixed default hex string before it is passed to the
        // encryption call.
        if (exponent == null) {
            exponent = "00000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000010001";
        }

        OBMApplet obmApplet = new OBMApplet();
        LogUtil.debug(TAG, "PIN Block Encryption RSA Details:\nModulus: " + modulus +
                "\nExponent: " + exponent + "\nAlgo: " + ENCRYPTION_ALGO + "\nServer Random: " + serverRandom +
                "\nClient Random: " + clientRandom);
        int result = obmApplet.OBM_EncryptPassword_Ex(secureEditText.getText().toString(), serverRandom, clientRandom,
                ENCRYPTION_ALGO, exponent, modulus);
        // Any nonzero result counts as failure, and the method returns before reading the
        // encrypted output or the length.
        if (result != 0) {
            LogUtil.debug(TAG, "Error!");
            secureEditText.setText(""); //Reset the secureEditText
            return;
        }

        // The length must be read here, before the field is cleared below; after setText("") it
        // would always be 0.
        actualPinLength = secureEditText.getText().toString().length();
        encryptedPin = obmApplet.OBM_GetEncryptedPassword();
        LogUtil.debug(TAG, obmApplet.OBM_GetEncryptedPassword());
        secureEditText.setText(""); //Reset the secureEditText


    }

}
