package com.ixrerex;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.ixrerex.core.exceptions.MissingPermissionException;
import com.ixrerex.core.exceptions.PlatformNotSupportedException;
import com.ixrerex.sdk.models.CredentialsModel;

import java.util.ArrayList;

/**
 * What the Ixrerex SDKs share: the caller's activity, the platform and permission checks, and the
 * intent that starts an SDK's screen with its credentials.
 */
public abstract class MobileSDK {

    /**
     * getIntent puts the credentials under this key and MobileActivity reads them back, so both
     * must use this constant.
     */
    public static final String EXTRA_CREDENTIALS = "com.ixrerex.MobileSDK.EXTRA_CREDENTIALS";

    private static final String[] REQUIRED_PERMISSIONS = {Manifest.permission.CAMERA};

    protected Activity rootActivity;
    protected MobileContext context;

    protected MobileSDK(Activity activity) {
        // A null activity is rejected here, before anything is built on it.
        if (activity == null)
            throw new NullPointerException("activity must not be null");
        rootActivity = activity;
    }

    /**
     * A device is supported from Android 5 on, with a camera, and with NFC when the SDK needs it.
     */
    public static boolean isSupportedPlatform(Context context, boolean nfcRequired) {
        // Needs API level 21 or above. FEATURE_CAMERA_ANY also counts a front or external camera.
        // For NFC, only the adapter's presence is checked, so a device with NFC switched off still
        // passes.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)
                && (!nfcRequired || NfcAdapter.getDefaultAdapter(context) != null);
    }

    /**
     * @return whether the required permissions are granted; <code>true</code> when they are not
     * checked
     * @throws PlatformNotSupportedException Thrown when the platform is not supported.
     */
    public static boolean checkSDKRequirements(Context context, boolean checkPermissions) throws PlatformNotSupportedException {
        // NFC is not part of this check.
        if (!isSupportedPlatform(context, false))
            throw new PlatformNotSupportedException("This platform is not supported.");
        // Missing permissions give false rather than an exception; with checkPermissions false,
        // they are not looked at.
        return !checkPermissions || hasAllRequiredPermissions(context);
    }

    public static boolean hasAllRequiredPermissions(Context context) {
        return getMissingPermissions(context).length == 0;
    }

    /**
     * Empty when everything is granted; the order follows REQUIRED_PERMISSIONS.
     */
    public static String[] getMissingPermissions(Context context) {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : REQUIRED_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                missing.add(permission);
        }
        return missing.toArray(new String[0]);
    }

    /**
     * The intent that starts the SDK's activity with the given credentials.
     */
    protected Intent getIntent(Activity activity, Class<? extends MobileActivity> activityClass, CredentialsModel credentialsModel) {
        Intent intent = new Intent(activity, activityClass);
        // MobileActivity reads this back with getSerializableExtra under the same key.
        intent.putExtra(EXTRA_CREDENTIALS, credentialsModel);
        return intent;
    }

    public abstract void start() throws MissingPermissionException;

    /**
     * Lets go of the caller's activity.
     */
    public void destroy() {
        rootActivity = null;
        context = null;
    }
}
