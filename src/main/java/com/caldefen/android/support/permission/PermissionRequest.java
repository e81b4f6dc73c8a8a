/*
 * Asks for any of the given permissions not yet granted by launching VGuardPermissionActivity in a
 * new task, and reports back through a PermissionResultCallback. A PermissionRequest$1 receiver
 * travels in the intent, so the activity's result reaches the callback on the Handler created
 * during getPermission. When nothing needs asking, the callback is answered at once without
 * starting the activity. Null arguments or an undeclared activity are reported through onError
 * with decoded messages.
 */
package com.caldefen.android.support.permission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Class responsible to open an transparent activity to response to grant a permissions.
 */
public class PermissionRequest {
    public static final String TAG = "PermissionRequest";

    public static PermissionRequest sInstance;
    public static final byte[] encodedBytes = new byte[]{67, 44, -91, 125, -10, 14, -4, -3, 11, 1, -9, 7, 0, 6, -19, 3, 18, 1, -16, 25, -1, -3, 6, -19, 3, 3, 18, -10, 14, -12, 12, 6, -25, 16, 2, 6, -20, 8, 10, 7, -6, -9, -12, 13, 5, -15, 15, 2, -20, 5, 13, -10, 2, 6, 9, -20, 12, -2, -4, -4, 3, 18, -10, 13, -12, 15, 3, -8, 9, -20, 20, -12, -1, 3, 5, 14, -16, 14};
    public static int keySeed = 0xe1;

    /**
     * Get the shared instance of Permission request object.
     *
     * @return Object representation of Permission Request.
     */
    public static PermissionRequest getInstance() {
        // The outer check skips the lock once the instance exists. The inner check, under the
        // class lock, stops two racing threads from each creating one.
        if (sInstance == null) {
            synchronized (PermissionRequest.class) {
                if (sInstance == null) {
                    sInstance = new PermissionRequest();
                }
            }
        }
        return sInstance;
    }

    /**
     * Request to accept all permissions.
     *
     * @param context            The context to start the permission activity.
     * @param permissions        String array of permissions.
     * @param permissionListener The permission listener.
     */
    public synchronized void getPermission(Context context, String[] permissions, PermissionResultCallback permissionListener) {
        // A null context and a null permissions array both end with onError and the same decoded
        // message. With a null listener the call simply returns.
        if (context == null) {
            if (permissionListener != null) {
                permissionListener.onError(decodeRequestString(encodedBytes[8], encodedBytes[12], encodedBytes[8]));
            }
            return;
        }
        if (permissions == null) {
            if (permissionListener != null) {
                permissionListener.onError(decodeRequestString(encodedBytes[8], encodedBytes[12], encodedBytes[8]));
            }
            return;
        }
        // Util.hasPermission returns false for an empty array, so an empty request enters this
        // branch, finds nothing to ask for and reports success below.
        if (!Util.hasPermission(context, permissions)) {
            // The Handler is created on the calling thread, so the result is delivered on this
            // thread's Looper. A thread without a Looper cannot create it.
            PermissionRequest$1 resultReceiver = new PermissionRequest$1(this, new Handler(), permissionListener);
            List<String> requestLists = new ArrayList<>();
            if (permissions.length > 0) {
                for (String permission : permissions) {
                    // Only permissions not yet granted are passed on, so the activity's result
                    // covers just this subset.
                    if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                        requestLists.add(permission);
                    }
                }
            }
            if (requestLists.size() > 0) {
                // The activity must be declared for the app. Otherwise the listener gets a
                // separate decoded error instead of a launch.
                if (Util.isActivityExists(context, VGuardPermissionActivity.class)) {
                    String[] permissionArray = requestLists.toArray(new String[]{});
                    Intent intent = new Intent(context, VGuardPermissionActivity.class);
                    // NEW_TASK lets the activity start from a context that is not itself an
                    // Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // These three extra keys are rebuilt at runtime and must equal the ones
                    // VGuardPermissionActivity reads, or the activity receives null values.
                    intent.putExtra(decodeRequestString(22, encodedBytes[54], encodedBytes[8]), Const.DEFAULT_CODE);
                    intent.putExtra(decodeRequestString(60, encodedBytes[11], encodedBytes[13]), permissionArray);
                    intent.putExtra(decodeRequestString(encodedBytes[12], encodedBytes[54], encodedBytes[37]), resultReceiver);
                    context.startActivity(intent);
                } else {
                    if (permissionListener != null) {
                        permissionListener.onError(decodeRequestString(encodedBytes[1], encodedBytes[8], encodedBytes[12]));
                    }
                }
            } else {
                // Reached when every listed permission turned out granted during the loop. The
                // response carries a single GRANTED entry, so isGranted() is true.
                if (permissionListener != null) {
                    permissionListener.onResult(new PermissionResponse(permissions, new int[]{PackageManager.PERMISSION_GRANTED}));
                }
            }
        } else {
            // Reached when everything is already granted, or on devices below API 23, where
            // Util.hasPermission reports all permissions as granted.
            if (permissionListener != null) {
                permissionListener.onResult(new PermissionResponse(permissions, new int[]{PackageManager.PERMISSION_GRANTED}));
            }
        }
    }

    // Decodes a string from the encoded byte table.
    public static String decodeRequestString(int d, int key, int seed) {
        int baseVal = 105;
        int buffLen = 23 - seed;
        int position = 63-d;
        byte[] strBuff = new byte[buffLen];
        int last = buffLen - 1;
        int value = baseVal + key;
        if (encodedBytes == null) {
            value = position + value - 1;
        }
        int count = 0;
        while(true){
            strBuff[count] = (byte) value;
            if(count == last){
                break;
            }else{
                position++;
                value += encodedBytes[position] - 1;
                count++;
            }
        }

        return(new String(strBuff, 0)).intern();
    }
}
