/*
 * Shows the system permission prompt for PermissionRequest and sends the outcome back. onCreate
 * reads the receiver, the permission list and the request code from its intent. It then either
 * reports success at once or calls ActivityCompat.requestPermissions, whose answer arrives in
 * onRequestPermissionsResult. Both paths end in onComplete, which bundles names, grant codes and
 * request code, sends them to the receiver and finishes the activity.
 */
package com.caldefen.android.support.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.os.ResultReceiver;

/**
 * Transparent activity to open Android Permission dialog
 */
public class VGuardPermissionActivity extends Activity {
    /**
     * Taken from the intent in onCreate and used once in onComplete to deliver the result.
     */
    public ResultReceiver mResultReceiver;
    public static final byte[] encodedBytes = new byte[]{104, -72, 81, 37, -12, 12, -6, -5, 9, -1, -11, 5, -2, 4, -21, 1, 16, -1, -18, 23, -14, 11, 3, -17, 13, 0, -22, 3, 11, -12, 0, -14, 13, 1, -10, 7, -22, 18, -14, -3, 1, 3, 12, -18, 12, 10, -18, 12, 5, -22, 18, -14, 13, 1, -10, 7};
    public static int keySeed = 0x44;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            // These keys are rebuilt by decodeActivityString and must match the ones
            // PermissionRequest wrote. The permission-list key is reused in onComplete.
            mResultReceiver = getIntent().getParcelableExtra(decodeActivityString(encodedBytes[25], -encodedBytes[20], -encodedBytes[12]).intern());
            String[] permissions = getIntent().getStringArrayExtra(decodeActivityString(-encodedBytes[12], 41, encodedBytes[25]).intern());
            // A missing request code falls back to Const.DEFAULT_CODE, the only code that the
            // result callback below and the receiver act on.
            int requestCode = getIntent().getIntExtra(decodeActivityString(encodedBytes[25], encodedBytes[25] | 0x19, encodedBytes[11]).intern(), Const.DEFAULT_CODE);
            // A null or empty list counts as granted, so the activity answers immediately without
            // any prompt.
            if (hasPermissions(permissions)) {
                onComplete(requestCode, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
            } else {
                ActivityCompat.requestPermissions(this, permissions, requestCode);
            }
        } else {
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only this code leads to onComplete, which is the one place the activity finishes after a
        // prompt.
        if (requestCode == Const.DEFAULT_CODE) {
            onComplete(requestCode, permissions, grantResults);
        }
    }

    private synchronized boolean hasPermissions(String[] permissions) {
        if (permissions != null && permissions.length > 0) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(VGuardPermissionActivity.this, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        } else {
            return true;
        }
    }

    /**
     * The result code sent equals requestCode, so the receiver accepts it only when that is
     * Const.DEFAULT_CODE.
     */
    private synchronized void onComplete(int requestCode, String[] permissions, int[] grantResult) {
        Bundle result = new Bundle();
        result.putStringArray(decodeActivityString(-encodedBytes[12], 41, encodedBytes[25]).intern(), permissions);
        result.putIntArray(decodeActivityString(encodedBytes[21], encodedBytes[25], encodedBytes[11]).intern(), grantResult);
        result.putInt(decodeActivityString(encodedBytes[25], encodedBytes[25] | 0x19, encodedBytes[11]).intern(), requestCode);
        mResultReceiver.send(requestCode, result);
        finish();
    }
    // Decodes a string from the encoded byte table.
    public static String decodeActivityString(int d, int key, int seed) {
        int baseVal = 45;
        int buffLen = 17 - seed;
        int position = baseVal - key;
        byte[] strBuff = new byte[buffLen];
        int last = buffLen - 1;
        int value = 114 - d;
        if (encodedBytes == null) {
            value = position + last + 1;
            position++;
        }
        int count = 0;
        while(true){
            strBuff[count] = (byte) value;
            if(count == last){
                break;
            }else{
                value += encodedBytes[position] + 1;
                position++;
                count++;
            }
        }

        return new String(strBuff, 0);
    }
}
