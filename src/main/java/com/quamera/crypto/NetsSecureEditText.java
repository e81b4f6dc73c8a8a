/*
 * A secure PIN entry field that turns the keyboard's Send or Done action into a PIN block handed
 * to a host callback. The editor action runs doEncryptPin, which checks the text and the key data,
 * hides the keyboard, calls onPinSubmitted and posts executePinBlock to a Handler. executePinBlock
 * builds a PinInputHandler from this field and the stored serverRandom, exponent and modulus, then
 * reports the pinBlock or a failure code. Releasing the back key cancels the transaction through
 * the same callback, so setCallback and setPublicKeyData are expected before the field is used.
 */
package com.quamera.crypto;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.quamera.nofsdk.util.DebugLog;
import com.quamera.nofsdk.util.PinInputHandler;
import com.caldefen.android.secure.keyboard.VKSecureEditText;

public class NetsSecureEditText extends VKSecureEditText {

    public static final String TAG = NetsSecureEditText.class.getName();

    /**
     * Failure codes raised inside doEncryptPin arrive without onPinSubmitted. Once onPinSubmitted
     * is called, it is followed later by either successGeneratedPinBlock or
     * failedGeneratedPinBlock with FAILED_GENERATE_PIN_BLOCK.
     */
    public interface NetsSecureEditTextCallback {
        void onPinSubmitted();                      // To indicate that pin was entered and trying to encrypt
        void successGeneratedPinBlock(String iso4Value, int pinLength, String clientRandomData);        // PIN field encrypted success
        void failedGeneratedPinBlock(String errorCode);		    // PIN field encrypted failed
        void cancelTransaction();                   // Transaction cancelled by customer
    }
    /**
     * These codes reach failedGeneratedPinBlock as follows: 001 for an empty field, 002 for fewer
     * than four characters, 004 when that short entry is the text 404, 003 when serverRandom or
     * modulus is null, and 005 when no pin block was produced.
     */
    public static final String FAILED_EMPTY_PIN = "001";
    public static final String FAILED_INVALID_PIN_LENGTH = "002";
    public static final String FAILED_PUBLIC_KEY_NOT_EXIST = "003";
    public static final String FAILED_PIN_CODE_DENIED = "004";
    public static final String FAILED_GENERATE_PIN_BLOCK = "005";

    public InputMethodManager imm;
    public NetsSecureEditTextCallback callback;

    public PinInputHandler cryptoAndroid;
    public String serverRandom;
    public String exponent;
    public String modulus;

    public NetsSecureEditText(Context context) {
        super(context);
        init(context);
    }

    public NetsSecureEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NetsSecureEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Every constructor runs this, so imm is ready for doEncryptPin and
     * requestNetsSecureEditTextFocus. Only IME_ACTION_SEND and IME_ACTION_DONE are consumed; any
     * other action returns false and keeps default handling.
     */
    public void init(Context context) {
        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                DebugLog.debugLog(TAG, "actionId:" + actionId);

                if(EditorInfo.IME_ACTION_SEND == actionId
                        || EditorInfo.IME_ACTION_DONE == actionId) {
                    DebugLog.debugLog(TAG, "call doEncryptPin");
                    doEncryptPin();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the release of the back key is consumed and turned into cancelTransaction, so the
        // press still goes to the superclass. callback must already be set, because this path
        // calls it without a null check.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                DebugLog.debugLog(TAG, "Key Pre Ime");
                callback.cancelTransaction();
                return true;
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public void requestNetsSecureEditTextFocus(){
        super.requestFocus();
        imm.showSoftInput(this,InputMethodManager.SHOW_IMPLICIT);
    }

    private void doEncryptPin() {

        // An empty entry reports FAILED_EMPTY_PIN and leaves the keyboard showing.
        if(getText() == null || getText().length() == 0) {
            DebugLog.debugLog(TAG, "Pin empty");

            if(callback != null) {
                callback.failedGeneratedPinBlock(FAILED_EMPTY_PIN);
            }

        } else {

            // Short entries are wiped before the failure is reported. For example, "12" is cleared
            // and reported as 002, and "404" is cleared and reported as 004.
            if (getText().length() < 4) {

                if(getText().toString().equalsIgnoreCase("404")) {
                    setText("");
                    DebugLog.debugLog(TAG, "Pin length too short");

                    if(callback != null) {
                        callback.failedGeneratedPinBlock(FAILED_PIN_CODE_DENIED);
                    }
                } else {
                    setText("");
                    DebugLog.debugLog(TAG, "Invalid pin length");

                    if(callback != null) {
                        callback.failedGeneratedPinBlock(FAILED_INVALID_PIN_LENGTH);
                    }
                }

            } else {

                // With no callback, a PIN of four or more characters has no effect: the keyboard
                // stays up and no block is built. Only serverRandom and modulus are checked here,
                // not exponent.
                if(callback != null) {
                    if(serverRandom == null || modulus == null) {
                        DebugLog.debugLog(TAG, "Server Random or modulus was null");

                        imm.hideSoftInputFromWindow(getWindowToken(),0);
                        callback.failedGeneratedPinBlock(FAILED_PUBLIC_KEY_NOT_EXIST);
                    } else {
                        imm.hideSoftInputFromWindow(getWindowToken(),0);

                        callback.onPinSubmitted();

                        // The pin block is built on a later turn of this thread's message loop, so
                        // onPinSubmitted returns before the PinInputHandler work starts.
                        new Handler()
                                .post(new Runnable() {

                                    @Override
                                    public void run() {
                                        executePinBlock();
                                    }
                                });
                    }
                }
            }
        }
    }

    /**
     * A new PinInputHandler wraps this field on every submission, and the reference is dropped
     * afterwards, so cryptoAndroid is non-null only while one result is being reported.
     */
    private void executePinBlock() {
        cryptoAndroid = new PinInputHandler(this, serverRandom, exponent, modulus);

        String pbData = cryptoAndroid.pinBlock;
        if(pbData == null) {
            DebugLog.debugLog(TAG, "Get encrypted pin was null");

            callback.failedGeneratedPinBlock(FAILED_GENERATE_PIN_BLOCK);
        } else {
            callback.successGeneratedPinBlock(pbData, cryptoAndroid.pinLength, cryptoAndroid.clientRandom);
        }

        cryptoAndroid = null;
    }

    public void setCallback(NetsSecureEditTextCallback callback) {
        this.callback = callback;
    }

    public void setPublicKeyData(String serverRandom, String exponent, String modulus) {
        this.serverRandom = serverRandom;
        this.exponent = exponent;
        this.modulus = modulus;
    }
}
