/*
 * Holds the public key modulus and exponent copied from SessionStore when the class loads. An
 * instance is marked initialised only when both are non-null. It also offers static byte helpers:
 * fillBytes, which PinBlock uses to pad its buffer with 0xFF, and toHex.
 */
package com.quamera.nofsdk.util;

import android.util.Log;

public final class SdkApplet {

    public static int keySize = 256;
    /**
     * These are copied once at class initialisation, so a later reassignment of the SessionStore
     * fields is not seen here.
     */
    public static String publicKeyModulus = SessionStore.sessionKey;
    public static String publicKeyExponent = SessionStore.sessionValue;

    public boolean initialised = false;

    public String lastError = "";

    public String lastMessage = "";

    public final int parseErrorCode(String pString){
    	// Reads the two characters after "Error no : ", so "Error no : 10 - Invalid PIN length"
    	// gives 10. A non-numeric pair throws NumberFormatException.
    	int startsAt = pString.indexOf("Error no : ");
    	String returnThis = pString.substring(startsAt + 11, startsAt + 13);
    	int errorno = Integer.valueOf( returnThis.trim() );
    	String ret = "error = " + pString;
    	if(DebugLog.debugEnabled) Log.e("NOF_SDK "+"com.quamera.nofsdk.o.x0", ret);
    	return errorno;
    }
    
    // General initialisation for the applet
    public SdkApplet() {
        initialise();
    }

    public void initialise() {

        boolean allFound = true;

        if (publicKeyModulus == null || publicKeyExponent == null) {
            allFound = false;
        }

        if (!allFound) {
            DebugLog.debugLog("com.quamera.nofsdk.o.x0", "Unable to initialise Public Key Data");
            return;
        }else {
            initialised = true;
            DebugLog.debugLog("com.quamera.nofsdk.o.x0", "Applet initialised ok");
        }
    }

    // Fills the passed array in place with the given value
    public static void fillBytes(byte[] pArray, int pValue) {

        for (int i = 0, j = pArray.length; i < j; i++) {
            pArray[i] = (byte)pValue;
        }
    }

    public static String toHex(byte[] pData) {

        StringBuffer result = new StringBuffer();

        for (int index = 0, j = pData.length; index < j; index++){

            // Masking with 0xF0 before shifting drops the sign extension of negative bytes, so
            // (byte)0xC1 gives a high nibble of 12, written 'C', then a low nibble of 1, written
            // '1'.
            int pos = (pData[index] & 0x00F0 ) >> 4;
            result.append(Character.toUpperCase(Character.forDigit(pos, 16)));
            pos = (pData[index] & 0x000F);
            result.append(Character.toUpperCase(Character.forDigit(pos, 16)));
        }
        return new String(result);
    }

}
