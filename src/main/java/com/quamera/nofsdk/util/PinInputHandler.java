/*
 * Turns the PIN typed into an EditText into an RSA-encrypted PIN block hex string as soon as the
 * handler is constructed. encryptPin makes a client random and passes the modulus and exponent
 * through SessionStore into static fields of SdkApplet. It then chains PinBlock, PinHasher with
 * the server random, PinBlockBuilder with the client random, and RsaCipher. On success pinBlock
 * and pinLength are set; on error they keep their previous values. Either way the field is cleared
 * afterwards.
 */
package com.quamera.nofsdk.util;

import android.util.Log;
import android.widget.EditText;

import java.security.SecureRandom;

/*
* Builds the PIN block from the PIN field, encrypts it with the given RSA public key and keeps the result in pinBlock
* */
public class PinInputHandler {
    public EditText pinField;
    public int pinLength;
    public String pinBlock;
    public String serverRandom;
    public String clientRandom;
    public String modulus;
    public String exponent;

    public SecureRandom random;

    public PinInputHandler(EditText editText, String serverRandom, String exponent, String modulus){
        this.pinField = editText;
        this.serverRandom = serverRandom;
        this.modulus = modulus;
        this.exponent = exponent;

        // random must be set before the call below, because encryptPin reads it.
        random = new SecureRandom();

        encryptPin();
    }

    /*
    * Encrypts the PIN currently in the field, then clears the field
    * */
    public final void encryptPin() {

        // retv = 0 = noerror, retv != 0 = has error
        int retv = 0;

        // A failure here is logged only when debug is on; clientRandom then keeps its earlier
        // value, which is null on a new handler, and encryption still goes ahead.
        try {
            SecureRandom rand = this.random;
            final byte[] BinaryRand = new byte[16];
            rand.nextBytes(BinaryRand);

            String HexRand = "";

            for(int i = 0; i < 16; i++) {
                // Adding 0x100 forces three hex digits, and substring(1) drops the leading 1, so
                // each byte gives exactly two digits. For example, byte 0x0A gives 266, which is
                // "10a" and becomes "0a". Sixteen bytes give 32 characters.
                HexRand += Integer.toString((BinaryRand[i] & 0xff) + 0x100, 16).substring(1);
            }

            this.clientRandom = HexRand;
            this.clientRandom = this.clientRandom.toUpperCase();
        } catch (Exception e) {
            if (DebugLog.debugEnabled) {
                Log.e("NOF_SDK " + "com.quamera.nofsdk.o.u0", e.getMessage(), e);
            }
        }

        if (this.exponent == null) {

            // Defaulting to the public exponent 65537
            this.exponent = "0000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000010001";
        }

        SdkApplet applet = new SdkApplet();

        DebugLog.debugLog("com.quamera.nofsdk.o.u0", "PIN Block Encryption RSA Details:" + "\nModulus: " + this.modulus + "\nExponent: " + this.exponent + "\nAlgo: " + "SHA2-512" + "\nServer Random: " + this.serverRandom + "\nClient Random: " + this.clientRandom);

        String exponent = this.exponent;
        String modulus = this.modulus;

        // Both values must be non-empty; otherwise the error path below clears the field without
        // encrypting anything.
        if (exponent != null && exponent.length() != 0 && modulus != null && modulus.length() != 0) {

            SessionStore.sessionValue = modulus;
            SessionStore.sessionKey = exponent;

            // The session store's value is the modulus and its key the exponent.
            SdkApplet.publicKeyExponent = SessionStore.sessionKey;
            SdkApplet.publicKeyModulus = SessionStore.sessionValue;

            // If the applet is not initialised, nothing is encrypted and retv becomes nonzero.
            if(!applet.initialised) {

                retv = 42;

            } else {
                try {
                    PinBlock pinBlock = new PinBlock(this.pinField.getText().toString());
                    PinHasher pinHasher = new PinHasher(pinBlock, this.serverRandom, "SHA2-512");
                    PinBlockBuilder pinBlockBuilder = new PinBlockBuilder(pinHasher, this.clientRandom, "SHA2-512");

                    // The builder's hex block is kept in lastMessage and the RSA output in
                    // lastError; the success branch reads lastError as the PIN block.
                    applet.lastMessage = pinBlockBuilder.blockHex;

                    RsaCipher e = new RsaCipher(pinBlockBuilder);
                    byte[] pinCiper = e.output.clone();
                    applet.lastError = SdkApplet.toHex(pinCiper);

                    DebugLog.debugLog("com.quamera.nofsdk.o.x0", "C_String = " + applet.lastError);

                } catch (PinException e) {

                    // For each caught exception type, parseErrorCode turns the message into retv,
                    // and that value decides which branch runs below.
                    retv = applet.parseErrorCode(e.getMessage());

                } catch (CardDataException e) {

                    retv = applet.parseErrorCode(e.getMessage());

                } catch (CryptoException e) {

                    retv = applet.parseErrorCode(e.getMessage());

                } catch (NofSdkException e) {

                    retv = applet.parseErrorCode(e.getMessage());

                }
            }
        } else {

            retv = 42;

        }

        // If error
        if (retv != 0) {
            // fail -- handler

            DebugLog.debugLog("com.quamera.nofsdk.o.u0", "Error!");

            this.pinField.setText("");

        } else {
            // success
            int len = this.pinField.getText().toString().length();

            // The length is read before the field is cleared, so pinLength is the length of the
            // PIN that was typed.
            this.pinLength = len;
            this.pinBlock = applet.lastError;

            DebugLog.debugLog("com.quamera.nofsdk.o.u0", this.pinBlock);

            this.pinField.setText("");
        }
    }

}
