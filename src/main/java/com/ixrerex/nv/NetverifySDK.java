package com.ixrerex.nv;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.ixrerex.core.enums.IxrerexDataCenter;
import com.ixrerex.core.exceptions.MissingPermissionException;
import com.ixrerex.core.exceptions.PlatformNotSupportedException;
import com.ixrerex.nv.api.calls.NVBackend;
import com.ixrerex.nv.data.document.NVDocumentType;
import com.ixrerex.nv.models.NVSettingsModel;
import com.ixrerex.persistence.DataAccess;
import com.ixrerex.sdk.models.CredentialsModel;

import java.io.File;
import java.util.ArrayList;

/**
 * Public API of the Ixrerex Netverify SDK: identity document and face verification.
 * <p>
 * Create an instance with your credentials, configure it and start the activity of
 * {@link #getIntent()} for {@link #REQUEST_CODE}. The result holds {@link #EXTRA_SCAN_REFERENCE}
 * and {@link #EXTRA_SCAN_DATA} on success, {@link #EXTRA_ERROR_CODE} and
 * {@link #EXTRA_ERROR_MESSAGE} otherwise.
 */
public final class NetverifySDK {

    /**
     * The request code that start() uses; compare it in the host's onActivityResult.
     */
    public static final int REQUEST_CODE = 200;

    public static final String EXTRA_SCAN_REFERENCE = "com.ixrerex.nv.NetverifySDK.EXTRA_SCAN_REFERENCE";
    public static final String EXTRA_SCAN_DATA = "com.ixrerex.nv.NetverifySDK.EXTRA_SCAN_DATA";
    public static final String EXTRA_ERROR_MESSAGE = "com.ixrerex.nv.NetverifySDK.EXTRA_ERROR_MESSAGE";
    public static final String EXTRA_ERROR_CODE = "com.ixrerex.nv.NetverifySDK.EXTRA_ERROR_CODE";

    /**
     * The internal extras from which the activity reads its models.
     */
    static final String EXTRA_CREDENTIALS = "com.ixrerex.nv.NetverifySDK.EXTRA_CREDENTIALS";
    static final String EXTRA_SETTINGS = "com.ixrerex.nv.NetverifySDK.EXTRA_SETTINGS";

    /**
     * Checked in getIntent; any missing permission throws, with the full list of missing ones.
     */
    private static final String[] REQUIRED_PERMISSIONS = {Manifest.permission.CAMERA};

    // Packages of root managers and binaries that only a rooted device carries.
    private static final String[] ROOT_PACKAGES = {
            "com.noshufou.android.su", "eu.chainfire.supersu", "com.koushikdutta.superuser",
            "com.thirdparty.superuser", "com.topjohnwu.magisk"};
    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su", "/su/bin/su",
            "/data/local/xbin/su", "/data/local/bin/su", "/system/app/Superuser.apk"};

    /**
     * Kept until destroy(). Until then, create returns this instance even when called with other
     * arguments.
     */
    public static NetverifySDK instance;

    private final Activity rootActivity;
    private final CredentialsModel credentialsModel;
    private final NVSettingsModel settingsModel = new NVSettingsModel();

    private NetverifySDK(Activity activity, String apiToken, String apiSecret, IxrerexDataCenter dataCenter) throws PlatformNotSupportedException, NullPointerException {
        // The platform is checked before the arguments, so an unsupported device throws
        // PlatformNotSupportedException even with empty credentials.
        checkSDKRequirements(activity);
        if (apiToken == null || apiToken.isEmpty() || apiSecret == null || apiSecret.isEmpty() || dataCenter == null)
            throw new NullPointerException("apiToken, apiSecret and dataCenter must not be empty");

        rootActivity = activity;
        credentialsModel = new CredentialsModel();
        credentialsModel.setApiTokenSecret(apiToken, apiSecret);
        credentialsModel.setDataCenter(dataCenter);
    }

    /**
     * Returns the instance of this class, creating it if none exists yet.
     */
    public static NetverifySDK create(Activity activity, String apiToken, String apiSecret, IxrerexDataCenter dataCenter) throws PlatformNotSupportedException, NullPointerException {
        if (instance == null)
            instance = new NetverifySDK(activity, apiToken, apiSecret, dataCenter);
        return instance;
    }

    private static void checkSDKRequirements(Context context) throws PlatformNotSupportedException {
        if (!isSupportedPlatform(context))
            throw new PlatformNotSupportedException("This platform is not supported.");
    }

    /**
     * A device is supported from Android 5 on, with a camera.
     */
    public static boolean isSupportedPlatform(Context context) {
        // LOLLIPOP is API level 21.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    /**
     * A device counts as rooted when its build is signed with test keys, a root manager is
     * installed or an su binary is present.
     */
    public static boolean isRooted(Context context) {
        // Any one of the three signs is enough.
        if (Build.TAGS != null && Build.TAGS.contains("test-keys"))
            return true;
        PackageManager packageManager = context.getPackageManager();
        for (String packageName : ROOT_PACKAGES) {
            try {
                // Only the package's presence matters; NameNotFoundException means it is absent.
                packageManager.getPackageInfo(packageName, 0);
                return true;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        for (String path : SU_PATHS) {
            // Only the file's presence is checked; the binary is not run.
            if (new File(path).exists())
                return true;
        }
        return false;
    }

    public void setCustomTheme(int customTheme) {
        settingsModel.customTheme = customTheme;
    }

    public void setEnableVerification(boolean enableVerification) {
        settingsModel.enableVerification = enableVerification;
    }

    public void setEnableIdentityVerification(boolean enableIdentityVerification) {
        settingsModel.enableIdentityVerification = enableIdentityVerification;
    }

    /**
     * Sets the ISO 3166-1 alpha-3 code of the country whose documents are scanned.
     */
    public void setPreselectedCountry(String preselectedCountry) {
        settingsModel.preselectedCountry = preselectedCountry;
    }

    /**
     * Sets the document types to choose from; with exactly one, no choice is offered.
     */
    public void setPreselectedDocumentTypes(ArrayList<NVDocumentType> documentTypes) {
        // Copied, so later changes to the caller's list do not reach the settings.
        settingsModel.preselectedDocumentTypes = new ArrayList<>(documentTypes);
    }

    public void setCallbackUrl(String callbackUrl) {
        settingsModel.callbackUrl = callbackUrl;
    }

    /**
     * Returns the intent that starts the scan.
     *
     * @throws MissingPermissionException Thrown when permissions are not granted.
     */
    public Intent getIntent() throws MissingPermissionException {
        // Built afresh on each call, so start() uses the settings as they stand at that moment.
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : REQUIRED_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(rootActivity, permission) != PackageManager.PERMISSION_GRANTED)
                missing.add(permission);
        }
        if (!missing.isEmpty())
            throw new MissingPermissionException(missing.toArray(new String[0]));

        Intent intent = new Intent(rootActivity, NetverifyActivity.class);
        intent.putExtra(EXTRA_CREDENTIALS, credentialsModel);
        intent.putExtra(EXTRA_SETTINGS, settingsModel);
        return intent;
    }

    public void start() throws MissingPermissionException {
        rootActivity.startActivityForResult(getIntent(), REQUEST_CODE);
    }

    /**
     * Calls back once the scan's calls have ended, after which {@link #destroy()} may be called.
     */
    public void checkDeallocation(final NetverifyDeallocationCallback deallocationCallback) {
        // Posted to the main thread, so the callback runs there after any work already queued on
        // it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The backend is shut down before the callback is told.
                NVBackend.shutdown();
                deallocationCallback.onNetverifyDeallocated();
            }
        });
    }

    /**
     * Releases this instance and the data of its scan, so that a new one can be created.
     */
    public void destroy() {
        // Clears the stored scan data and drops the instance, so the next create builds a new one
        // with its own arguments.
        DataAccess.clear();
        instance = null;
    }
}
