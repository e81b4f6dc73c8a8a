/*
 * Extends the shared mobile controller so that an authentication session reports its launch
 * parameters to analytics and, when the SDK closes, records how it ended and clears its stored
 * data and scratch files. create runs the base setup first and then, only when its flag is true,
 * collects device, host-app and stored merchant-setting details into one MetaInfo event. finishSDK
 * reads the result code from the closing intent and records a lifecycle event. It then shuts
 * analytics down, passing AuthSdkManager.shutdown to IxrerexAnalytics.finish as a callback, and
 * deletes persisted models and prefixed temporary files.
 */
package ixrerex.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.view.accessibility.AccessibilityManager;

import com.ixrerex.MobileController;
import com.ixrerex.analytics.DismissType;
import com.ixrerex.analytics.IxrerexAnalytics;
import com.ixrerex.analytics.MetaInfo;
import com.ixrerex.analytics.MobileEvents;
import com.ixrerex.auth.custom.AuthenticationCustomSDKController;
import com.ixrerex.commons.log.Log;
import com.ixrerex.commons.utils.FileUtil;
import com.ixrerex.commons.utils.StringUtil;
import com.ixrerex.core.plugins.PluginRegistry;
import com.ixrerex.core.util.ReflectionUtil;
import com.ixrerex.persistence.DataAccess;
import com.ixrerex.sdk.models.AddressModel;
import com.ixrerex.sdk.models.CredentialsModel;
import com.ixrerex.sdk.util.PluginMap;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class AuthMobileController extends MobileController {
    @Override
    public void create(Activity activity, Context context, CredentialsModel credentialsModel, boolean b) {
        // Base setup runs whatever the flag is; the flag only decides whether the parameter event
        // is built and sent.
        super.create(activity, context, credentialsModel, b);
        if (b) {
            MetaInfo metaInfo = new MetaInfo();
            // An unset data center is sent as an empty string rather than left out.
            metaInfo.put("dataCenter", credentialsModel.getDataCenter() != null ? credentialsModel.getDataCenter().toString() : "");
            // Each probe has its own try block, so a failing lookup drops only its own key and not
            // the whole event.
            try {
                float fontScale = activity.getResources().getConfiguration().fontScale;
                // Only a non-default scale is recorded: 1.3 is sent, while 1.0 leaves the key out.
                if (fontScale != 1.0f) {
                    metaInfo.put("fontScale", fontScale);
                }
            } catch (Exception e) {
                Log.printStackTrace(e);
            }
            try {
                AccessibilityManager accessibilityManager = (AccessibilityManager) activity.getSystemService(Context.ACCESSIBILITY_SERVICE);
                // Talkback is reported only when the service is enabled and touch exploration is
                // on; otherwise the key is absent rather than false.
                if (accessibilityManager != null && accessibilityManager.isEnabled() && accessibilityManager.isTouchExplorationEnabled()) {
                    metaInfo.put("talkback", true);
                }
            } catch (Exception e) {
                Log.printStackTrace(e);
            }
            try {
                Locale locale = null;
                // Android N and later expose a locale list whose first entry is the primary
                // locale; older releases only have the single deprecated locale field.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    locale = activity.getApplicationContext().getResources().getConfiguration().getLocales().get(0);
                } else {
                    locale = activity.getApplicationContext().getResources().getConfiguration().locale;
                }
                if (locale != null) {
                    metaInfo.put("locale", locale.toString());
                }
            } catch (Exception e) {
                Log.printStackTrace(e);
            }
            // The checks stop at the first host framework class found on the classpath; if none is
            // found, superDelegate is not set at all.
            if (ReflectionUtil.hasClass("com.facebook.react.ReactActivity")) {
                metaInfo.put("superDelegate", "ReactActivity");
            } else if (ReflectionUtil.hasClass("org.apache.cordova.CordovaActivity")) {
                metaInfo.put("superDelegate", "CordovaActivity");
            } else if (ReflectionUtil.hasClass("io.flutter.embedding.android.FlutterActivity")) {
                metaInfo.put("superDelegate", "FlutterActivity");
            }
            // True when this instance is the custom-UI controller subclass.
            metaInfo.put("customUI", this instanceof AuthenticationCustomSDKController.InternalController);
            ArrayList<String> availablePlugins = PluginRegistry.getAvailablePlugins();
            // The core SDK module is added to the registry's plugin list, so it is reported among
            // the modules every time.
            availablePlugins.add("com.ixrerex.MobileSDK");
            metaInfo.put("modules", new PluginMap().encodeAttributes(availablePlugins));
            try {
                PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                metaInfo.put("appVersion", String.format("", packageInfo.versionName, packageInfo.versionCode));
            } catch (Exception e) {
                Log.printStackTrace(e);
            }
            metaInfo.put("scanMode", "AUTH");
            // Stored merchant settings supply the reference keys; when nothing is stored, all four
            // of those keys are left out.
            AuthMerchantSettingsModel load = DataAccess.load(context, AuthMerchantSettingsModel.class);
            if (load != null) {
                // Only one reference is sent: the api token when it is non-null, otherwise the
                // merchant id, which may itself be null.
                if (load.getApiToken() != null) {
                    metaInfo.put("authenticationTransactionReference", load.getApiToken());
                } else {
                    metaInfo.put("enrollmentTransactionReference", load.getMerchantId());
                }
                // These two keys record only whether a value exists, not the value itself.
                // userReference reflects getCallbackUrl and callbackUrl reflects
                // getMerchantSecret, the same pairing IdentityCreateCall uses when it builds its
                // request.
                metaInfo.put("userReference", !StringUtil.nullOrEmpty(load.getCallbackUrl()));
                metaInfo.put("callbackUrl", !StringUtil.nullOrEmpty(load.getMerchantSecret()));
            }
            IxrerexAnalytics.add(MobileEvents.sdkParameters(IxrerexAnalytics.getSessionId(), metaInfo));
        }
    }

    /**
     * Ends the session using an intent shaped like CloseSdkIntent, then releases analytics, the
     * queue and stored data.
     */
    public void finishSDK(Intent intent) {
        // A missing result extra defaults to RESULT_CANCELED, so an intent without it is handled
        // as a cancellation.
        int intExtra = intent.getIntExtra("com.ixrerex.auth.RESULT", Activity.RESULT_CANCELED);
        // Any code other than RESULT_OK, including a missing one, is reported as CANCELLED.
        DismissType dismissType = intExtra == Activity.RESULT_OK ? DismissType.FINISHED : DismissType.CANCELLED;
        try {
            MetaInfo metaInfo = null;
            // Only canceled results carry metadata; the code comes from the extra set by the error
            // constructor of CloseSdkIntent and is null when that extra is absent.
            if (intExtra == Activity.RESULT_CANCELED) {
                metaInfo = new MetaInfo();
                metaInfo.put("code", intent.getStringExtra("com.ixrerex.auth.AuthenticationSDK.EXTRA_ERROR_CODE"));
            }
            // An IllegalStateException from logging the event is swallowed, so the shutdown and
            // cleanup below still run.
            IxrerexAnalytics.add(MobileEvents.sdkLifecycle(IxrerexAnalytics.getSessionId(), dismissType, metaInfo));
        } catch (IllegalStateException ignored) {
        }
        IxrerexAnalytics.shutdown();
        // Releasing the queue and the encryption core is handed to analytics as a callback rather
        // than being run directly here.
        IxrerexAnalytics.finish(new Runnable() {
            @Override
            public void run() {
                AuthSdkManager.shutdown();
            }
        });
        // The settings, merchant settings and address models are removed, so the next session does
        // not find them in storage.
        DataAccess.delete(context, AuthSettings.class, AuthMerchantSettingsModel.class, AddressModel.class);

        // Removes files accepted by the tmp_ filter from files/ixrerex; listFiles returns null
        // when the directory is missing, hence the null check.
        File[] files = new File(context.getFilesDir(), "ixrerex").listFiles(new FileUtil.IxrerexFilenameFilter("tmp_"));
        if (files != null) {
            for (File file : files) {
                // A file that cannot be deleted now is scheduled for deletion when the JVM exits.
                if (file.isFile() && !file.delete()) {
                    file.deleteOnExit();
                }
            }
        }
        // The same cleanup runs for zoom_ files in the cache directory.
        files = context.getCacheDir().listFiles(new FileUtil.IxrerexFilenameFilter("zoom_"));
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    if (!file.delete()) {
                        file.deleteOnExit();
                    }
                }
            }
        }
    }
}
