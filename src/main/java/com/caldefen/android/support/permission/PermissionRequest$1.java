/*
 * Receives the activity's result bundle on the Handler given at construction and wraps it in a
 * PermissionResponse for the caller's callback. Only results sent with Const.DEFAULT_CODE are
 * handled. The grant array and the permission names are read under keys rebuilt by
 * decodeReceiverString, which must match the keys VGuardPermissionActivity writes.
 */
package com.caldefen.android.support.permission;

import android.os.Bundle;
import android.os.Handler;

import android.os.ResultReceiver;

public class PermissionRequest$1 extends ResultReceiver {
    public final PermissionResultCallback callback;
    public final PermissionRequest permissionRequest;

    public PermissionRequest$1(PermissionRequest permissionRequest, Handler handler, PermissionResultCallback permissionResultCallback) {
        super(handler);
        this.permissionRequest = permissionRequest;
        callback = permissionResultCallback;
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);
        int[] grantResults = null;
        // Any other result code produces no callback, so the caller hears nothing.
        if (resultCode == Const.DEFAULT_CODE) {
            grantResults = resultData.getIntArray(decodeReceiverString(encodedBytes[9], encodedBytes[9], encodedBytes[9] - 1).intern());
            String[] stringArray = resultData.getStringArray(decodeReceiverString(encodedBytes[9] - 1, encodedBytes[9] - 1, encodedBytes[9]).intern());
            // A null callback is allowed, and the result is then dropped.
            if (callback != null) {
                callback.onResult(new PermissionResponse(stringArray, grantResults));
            }
        }
    }

    // Decodes a string from the encoded byte table.
    public static String decodeReceiverString(int d, int key, int seed) {
        int baseVal = 103;
        int buffLen = 17 - (key * 5);
        int position = 4 + (d * 16);
        byte[] strBuff = new byte[buffLen];
        int value = baseVal + (seed * 9);
        if (encodedBytes == null) {
            value = position - buffLen + 1;
        }
        int count = 0;
        while(true){
            strBuff[count] = (byte) value;
            count++;
            if(count == buffLen){
                break;
            }else{
                value -= encodedBytes[position] - 1;
                position++;
            }
        }

        return new String(strBuff, 0);
    }

    public static final byte[] encodedBytes = new byte[]{80, 96, 43, 19, 12, -12, 6, 5, -9, 1, 11, -5, 2, -4, 21, -1, -16, 1, 18, -23, -10, 18, -12, -5, 22, -18, 14, -13, -1, 10, -7};
    public static int keySeed = 0xb4;
}
