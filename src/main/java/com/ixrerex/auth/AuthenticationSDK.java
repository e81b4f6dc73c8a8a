package com.ixrerex.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.nfc.NfcAdapter;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.ixrerex.MobileActivity;
import com.ixrerex.MobileContext;
import com.ixrerex.MobileSDK;
import com.ixrerex.analytics.DismissType;
import com.ixrerex.analytics.Filter;
import com.ixrerex.analytics.IxrerexAnalytics;
import com.ixrerex.analytics.MobileEvents;
import com.ixrerex.analytics.Screen;
import com.ixrerex.auth.custom.AuthenticationCustomSDKController;
import com.ixrerex.auth.custom.AuthenticationCustomSDKInterface;
import com.ixrerex.commons.log.LogUtils;
import com.ixrerex.commons.utils.DeviceRotationManager;
import com.ixrerex.core.enums.IxrerexDataCenter;
import com.ixrerex.core.exceptions.MissingPermissionException;
import com.ixrerex.core.exceptions.PlatformNotSupportedException;
import com.ixrerex.core.mvp.model.InvokeOnUiThread;
import com.ixrerex.core.mvp.model.Subscriber;
import com.ixrerex.core.plugins.PluginRegistry;
import com.ixrerex.core.util.IxrerexUrlValidator;
import com.ixrerex.persistence.DataAccess;
import com.ixrerex.sdk.exception.IxrerexError;
import com.ixrerex.sdk.models.AddressModel;
import com.ixrerex.sdk.models.CredentialsModel;
import com.ixrerex.sdk.util.LocationUtil;
import com.ixrerex.zoom.presentation.ZoomPresenter;

import java.util.UUID;

import ixrerex.auth.AuthCredentialsModel;
import ixrerex.auth.AuthErrorReason;
import ixrerex.auth.AuthMerchantSettingsModel;
import ixrerex.auth.AuthSdkManager;
import ixrerex.auth.AuthSettings;
import ixrerex.auth.IdentityCreateCall;
import ixrerex.auth.ZoomVersionCheck;

/**
 * Public API of the Ixrerex Authentication SDK.
 * <p>
 * Create an instance of this class and provide your credentials. Call {@link #initiate(AuthenticationCallback)} and wait for
 * {@link AuthenticationCallback#onAuthenticationInitiateSuccess()} to be called, afterwards start an authentication process.
 */
public final class AuthenticationSDK extends MobileSDK {

    public static final int REQUEST_CODE = 500;

    public static final String EXTRA_SCAN_DATA = "com.ixrerex.auth.AuthenticationSDK.EXTRA_SCAN_DATA";
    public static final String EXTRA_TRANSACTION_REFERENCE = "com.ixrerex.auth.AuthenticationSDK.EXTRA_TRANSACTION_REFERENCE";
    public static final String EXTRA_ERROR_MESSAGE = "com.ixrerex.auth.AuthenticationSDK.EXTRA_ERROR_MESSAGE";
    public static final String EXTRA_ERROR_CODE = "com.ixrerex.auth.AuthenticationSDK.EXTRA_ERROR_CODE";

    public static AuthenticationSDK instance;

    public LocationUtil locationUtil;
    public IdentitiesSubscriber identitiesSubscriber;

    public boolean initiated = false;
    public CredentialsModel credentialsModel;
    public String userReference = null;
    public String callbackUrl = null;
    public String enrollmentTransactionReference = null;
    public String authenticationTransactionReference = null;

    public AuthenticationSDK(Activity activity, String apiToken, String apiSecret, IxrerexDataCenter dataCenter) throws PlatformNotSupportedException, NullPointerException {
        super(activity);

        // Requirement checks run before any credentials model is built, so an unsupported platform
        // throws first.
        checkSDKRequirements(activity, false);

        credentialsModel = new AuthCredentialsModel();
        credentialsModel.setApiTokenSecret(apiToken, apiSecret);
        credentialsModel.setDataCenter(dataCenter);
    }
    public AuthenticationSDK(Activity activity, String bearToken, IxrerexDataCenter dataCenter) throws PlatformNotSupportedException, NullPointerException {
        // The token and secret are passed as null, and the bearer token is set afterwards on the
        // same credentials model.
        this(activity, null, null, dataCenter);
        credentialsModel.setBearerToken(bearToken);
    }

    /**
     * Checks if the requirements for using the SDK are full filled.
     * @param context The current context
     * @param checkPermissions If <code>true</code>, the runtime permissions will also be checked
     * @return If all required permissions granted.
     * @throws PlatformNotSupportedException Thrown when the platform is not supported.
     */
    public static boolean checkSDKRequirements(Context context, boolean checkPermissions) throws PlatformNotSupportedException {
        // The auth plugin check comes before the ZoOm version check, so a missing library is
        // reported before any version problem.
        if (!PluginRegistry.hasPlugin(PluginRegistry.PluginMode.AUTH))
            throw new PlatformNotSupportedException("Ixrerex Face or Jalvolia ZoOm library missing!");

        ZoomVersionCheck.checkZoomVersion();

        // Tablets are rejected even when the plugin and version checks pass.
        if (DeviceRotationManager.isTabletDevice(context))
            throw new PlatformNotSupportedException("Tablet devices are not supported");

        return MobileSDK.checkSDKRequirements(context, checkPermissions);
    }

    /**
     * Returns the instance of this class, creating it if none exists yet. Use this method to avoid multiple instances.
     */
    public static AuthenticationSDK create(Activity activity, String apiToken, String apiSecret, IxrerexDataCenter dataCenter) throws PlatformNotSupportedException, NullPointerException {
        // When an instance exists, the arguments are ignored and the old instance is returned.
        // destroy() or clearInstance() allows a new one.
        if (instance == null)
            instance = new AuthenticationSDK(activity, apiToken, apiSecret, dataCenter);
        return instance;
    }

    /**
     * Returns the instance of this class, creating it if none exists yet. Use this method to avoid multiple instances.
     */
    public static AuthenticationSDK create(Activity activity, String bearToken, IxrerexDataCenter dataCenter) throws PlatformNotSupportedException, NullPointerException {
        if (instance == null)
            instance = new AuthenticationSDK(activity, bearToken, dataCenter);

        return instance;
    }

    /**
     * Returns the current analytics session id which is necessary for debugging
     *
     * @return the session id, or <code>null</code> if none is available
     */
    public static String getDebugID() {
        String debugId = null;
        // An IllegalStateException from analytics is swallowed, so the result is null rather than
        // an exception.
        try {
            UUID sessionId = IxrerexAnalytics.getSessionId();
            if (sessionId != null)
                debugId = sessionId.toString();
        } catch (IllegalStateException ignored) {}
        return debugId;
    }

    /**
     * Checks if the current platform is supported.
     *
     * @param context The current context
     * @return <code>true</code> if the platform is supported
     */
    public static boolean isSupportedPlatform(Context context) {
        return MobileSDK.isSupportedPlatform(context, false);
    }

    /**
     * Sets the end user's reference.
     * This is limited to 100 characters.
     * @param userReference - user reference
     */
    public void setUserReference(String userReference) {
        // Null becomes "". Anything longer than 100 characters is cut, so a 150-character
        // reference keeps its first 100.
        if (userReference == null)
            userReference = "";
        else if (userReference.length() > 100)
            userReference = userReference.substring(0, 100);

        // With a bearer token set, the value is dropped with a warning.
        if (acceptField("userReference")) {
            this.userReference = userReference;
        }
    }

    /**
     * Sets the enrollment transaction reference.
     * <p>
     * <code>enrollmentTransactionReference</code> or <code>authenticationTransactionReference</code> must be set.
     *
     * @param enrollmentTransactionReference The unique transaction reference for this enrollment request
     */
    public void setEnrollmentTransactionReference(String enrollmentTransactionReference) {
        if (acceptField("enrollmentTransactionReference")) {
            this.enrollmentTransactionReference = enrollmentTransactionReference;
        }
    }

    /**
     * Sets the authentication transaction reference.
     * <p>
     * <code>enrollmentTransactionReference</code> or <code>authenticationTransactionReference</code> must be set.
     *
     * @param authenticationTransactionReference The unique transaction reference for this authentication request
     */
    public void setAuthenticationTransactionReference(String authenticationTransactionReference) {
        if (acceptField("authenticationTransactionReference")) {
            this.authenticationTransactionReference = authenticationTransactionReference;
        }
    }

    /**
     * Sets the callback url
     * Only valid https urls with at most 255 characters are accepted.
     * @param callbackUrl - callback url
     */
    public void setCallbackUrl(String callbackUrl) {
        // Null is turned into "" and then validated like any other value.
        if (callbackUrl == null) {
            callbackUrl = "";
        }

        final IxrerexUrlValidator validator = new IxrerexUrlValidator(new String[] {"https"}, false, false, false, true);

        // Only https URLs of at most 255 characters pass. An invalid URL is only logged, and any
        // earlier value stays.
        if (validator.isValid(callbackUrl) && callbackUrl.length() <= 255) {
            if (acceptField("callbackUrl")) {
                this.callbackUrl = callbackUrl;
            }
        } else {
            Log.w("AuthenticationSDK", "The provided callback url is not valid!");
        }
    }

    /**
     * Verifies if configuration settings can be applied
     *
     * @param settingName the configuration settings name
     * @return <code>true</code> if setting is accepted
     */
    public boolean acceptField(String settingName) {
        // A bearer token means client-side settings are ignored, and each rejected setting is
        // logged.
        if (credentialsModel.hasBearerToken()) {
            Log.w("Authentication SDK", "Warning: " + settingName + "-configuration will not be considered as authorizationToken is set, use this setting within the server-side /account call instead.");
            return false;
        }
        return true;
    }

    /**
     * Check if the SDK has been deallocated from memory
     *
     * @param deallocationCallback to be called when SDK data has been deallocated
     */
    public void checkDeallocation(final AuthenticationDeallocationCallback deallocationCallback) {
        // The callback runs from the analytics destroy runnable and must not be null.
        IxrerexAnalytics.destroy(new Runnable() {
            @Override
            public void run() {
                deallocationCallback.onAuthenticationDeallocated();
            }
        });
    }

    /**
     * Deallocates all Ixrerex SDK data from memory.
     *
     * @see AuthenticationSDK#checkDeallocation(AuthenticationDeallocationCallback)
     */
    @Override
    public void destroy() {
        // Persisted settings, merchant settings and address are deleted before the location lookup
        // is stopped.
        DataAccess.delete(rootActivity, AuthSettings.class, AuthMerchantSettingsModel.class, AddressModel.class);

        if (locationUtil != null) {
            locationUtil.shutdown();
            locationUtil = null;
        }

        // AuthSdkManager shuts down only once analytics has finished.
        IxrerexAnalytics.finish(new Runnable() {
            @Override
            public void run() {
                AuthSdkManager.shutdown();
            }
        });

        // The singleton is cleared before the base class tears down, so create() then builds a
        // fresh instance.
        clearInstance();

        super.destroy();
    }

    /**
     * Gets the Authenticate Intent to be started via <code>startActivityForResult(intent, REQUEST_CODE)</code>.
     *
     * @return The intent to be started.
     * @throws MissingPermissionException Thrown when permissions are not granted.
     * @throws RuntimeException if {@link #initiate(AuthenticationCallback)} couldn't be called successfully.
     */
    public Intent getIntent() throws MissingPermissionException, RuntimeException {
        if (!MobileSDK.hasAllRequiredPermissions(rootActivity))
            throw new MissingPermissionException(MobileSDK.getMissingPermissions(rootActivity));

        if (!initiated)
            throw new RuntimeException("Authentication can not yet be started - wait for initiate result");

        // Unregistering stops a late IdentityCreateCall result from reaching the old callback
        // after the process has been started.
        if (identitiesSubscriber != null) {
            AuthSdkManager.unregisterCall(IdentityCreateCall.class, identitiesSubscriber);
            identitiesSubscriber = null;
        }

        // Each successful initiate() allows a single start. A second start needs a new initiate().
        initiated = false;

        return super.getIntent(rootActivity, AuthenticationActivity.class, credentialsModel);
    }

    /**
     * @see #getIntent()
     */
    @Override
    public void start() throws MissingPermissionException, RuntimeException {
        rootActivity.startActivityForResult(getIntent(), REQUEST_CODE);
    }

    /**
     * This method needs to be called after sdk has been instantiated and before {@link #start()}
     * can be executed.
     * Only after {@link AuthenticationCallback#onAuthenticationInitiateSuccess()} is called the
     * {@link #start()} method can be called.
     *
     * @param callback The callback to notify when the result is available
     * @throws MissingPermissionException  Thrown when permissions are not granted.
     * @throws IllegalArgumentException If <code>callback</code> is null or invalid parameters have been set
     */
    public void initiate(final AuthenticationCallback callback) throws MissingPermissionException, IllegalArgumentException {
        if (callback == null)
            throw new IllegalArgumentException("AuthenticationCallback must be set!");
        // With a bearer token the references are not required. Otherwise exactly one of the two
        // must be set: none or both throws.
        if (!credentialsModel.hasBearerToken() && enrollmentTransactionReference == null && authenticationTransactionReference == null)
            throw new IllegalArgumentException("enrollmentTransactionReference or authenticationTransactionReference must be set");
        if (!credentialsModel.hasBearerToken() && enrollmentTransactionReference != null && authenticationTransactionReference != null)
            throw new IllegalArgumentException("Only enrollmentTransactionReference or authenticationTransactionReference should be set");
        if (!MobileSDK.hasAllRequiredPermissions(rootActivity))
            throw new MissingPermissionException(MobileSDK.getMissingPermissions(rootActivity));

        // Repeated initiate() calls do nothing while a request is pending, or after a result until
        // getIntent(), start() or an error clears the subscriber.
        if (identitiesSubscriber == null) {

            ZoomPresenter.preload(rootActivity);

            AuthMerchantSettingsModel merchantSettings = new AuthMerchantSettingsModel();
            merchantSettings.setMerchantId(enrollmentTransactionReference);
            merchantSettings.setApiToken(authenticationTransactionReference);

            merchantSettings.setCallbackUrl(userReference);
            merchantSettings.setMerchantSecret(callbackUrl);

            // Resetting the flag blocks start() until this new request succeeds.
            initiated = false;
            identitiesSubscriber = new IdentitiesSubscriber(callback);

            // This must run before the location and identity steps because it assigns the context
            // they use. It also deletes the stored AddressModel before a new address is written.
            initAnalytics();

            // Any earlier location request is shut down so that only one callback writes the
            // address.
            if (locationUtil != null) {
                locationUtil.shutdown();
                locationUtil = null;
            }

            locationUtil = new LocationUtil(context, new LocationUtil.LocationCallback() {
                @Override
                public void onAddressAvailable(Address address) {
                    // A null address leaves the stored address unchanged.
                    if (address == null) {
                        return;
                    }
                    // Load or create, then update, so a single AddressModel record holds the
                    // latest address.
                    AddressModel model = DataAccess.load(context, AddressModel.class);
                    if (model == null) {
                        model = new AddressModel();
                    }
                    model.setAddress(address);
                    DataAccess.update(context, AddressModel.class, model);
                }
            });
            locationUtil.requestLocation(true, true);

            //write updates to persistence
            DataAccess.update(context, AuthMerchantSettingsModel.class, merchantSettings);

            AuthSdkManager.createIdentity(context, credentialsModel, merchantSettings, identitiesSubscriber);
        }
    }

    /**
     * Starts the Authentication process with the provided custom lifecycle.
     *
     * @param callback - callback which is used to communicate back with the SDK.
     * @return - the controller for the custom lifecycle calls
     * @throws MissingPermissionException if there are permissions missing.
     * @throws RuntimeException           if {@link #initiate(AuthenticationCallback)} couldn't be called successfully.
     */
    public AuthenticationCustomSDKController start(AuthenticationCustomSDKInterface callback) throws MissingPermissionException, RuntimeException {
        if (!MobileSDK.hasAllRequiredPermissions(rootActivity))
            throw new MissingPermissionException(MobileSDK.getMissingPermissions(rootActivity));

        // This runs before the initiated check, so it happens even when the method then throws.
        MobileActivity.appendObject(null);

        if (!initiated)
            throw new RuntimeException("Authentication can not yet be started - wait for initiate result");

        if (identitiesSubscriber != null) {
            AuthSdkManager.unregisterCall(IdentityCreateCall.class, identitiesSubscriber);
            identitiesSubscriber = null;
        }

        initiated = false;

        return new AuthenticationCustomSDKController(rootActivity, context, credentialsModel, callback);
    }

    /**
     * Starts analytics, sets up the session context and reports the device information.
     */
    public final void initAnalytics() {
        // init analytics
        LogUtils.init();
        IxrerexAnalytics.start();

        IxrerexAnalytics.add(MobileEvents.sdkLifecycle(IxrerexAnalytics.getSessionId(), DismissType.INSTANCE_CREATED, null));

        // A new MobileContext is built on every initiate(), replacing any earlier one.
        context = new MobileContext(rootActivity, credentialsModel);

        credentialsModel.generateSessionKey(credentialsModel.getSessionKey());

        DataAccess.delete(context, AuthSettings.class, AddressModel.class);

        // Having the NFC feature and having NFC switched on are reported separately. A null
        // adapter counts as disabled.
        boolean deviceWithNfc = rootActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC);
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(rootActivity);
        boolean nfcEnabled = nfcAdapter != null && nfcAdapter.isEnabled();
        String connectedTo = null;
        try {
            ConnectivityManager cm = (ConnectivityManager) rootActivity.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                // Any connected network that is not mobile, for example ethernet, is reported as
                // WIFI.
                if (info.getType() != ConnectivityManager.TYPE_MOBILE)
                    connectedTo = "WIFI";
                else
                    connectedTo = "CELLULAR";
            } else {
                // With no connected active network, the telephony data state is the only remaining
                // source for a cellular connection.
                TelephonyManager telephonyManager = (TelephonyManager) rootActivity.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager.getDataState() == TelephonyManager.DATA_CONNECTED) {
                    //cellular data connection established
                    connectedTo = "CELLULAR";
                }
            }
        } catch (Exception e) {
            com.ixrerex.commons.log.Log.printStackTrace(e);
        }
        IxrerexAnalytics.add(MobileEvents.mobileDeviceInformation(IxrerexAnalytics.getSessionId(), "3.9.1", connectedTo, deviceWithNfc, nfcEnabled, DeviceRotationManager.isTabletDevice(rootActivity)));
    }

    /**
     * Clears the singleton instance so a new instance can be created.
     */
    public static void clearInstance() {
        instance = null;
    }

    /**
     * Subscriber for {@link IdentityCreateCall}
     */
    public class IdentitiesSubscriber implements Subscriber<AuthSettings> {

        public AuthenticationCallback callback;

        public IdentitiesSubscriber(AuthenticationCallback callback) {
            this.callback = callback;
        }

        @Override
        @InvokeOnUiThread(true)
        public void onError(Throwable t) {
            // reset queue
            AuthSdkManager.resetQueue();

            // Clearing the subscriber lets a later initiate() send a new identity request, because
            // initiate() does nothing while a subscriber exists.
            identitiesSubscriber = null;

            // Context is assigned in initAnalytics(), which runs before createIdentity. Without a
            // context no error callback is made.
            if (context != null) {
                IxrerexError ixrerexError = AuthSdkManager.toIxrerexError(context, t, IdentityCreateCall.class);
                callback.onAuthenticationInitiateError(ixrerexError.getErrorCode(), ixrerexError.getLocalizedError(context), ixrerexError.isRetryable());
            }
        }

        @Override
        @InvokeOnUiThread(true)
        public void onResult(AuthSettings settings) {
            // Start is allowed only when the settings are configured and also carry a ZoOm config.
            // Any other result goes to the error branch below instead of the success callback.
            AuthenticationSDK.this.initiated = settings.isConfigured() && settings.hasZoomConfig();

            // save settings
            DataAccess.update(context, AuthSettings.class, settings);

            if (com.ixrerex.commons.log.Log.isFileLoggingActivated()) {
                // Session logs are grouped in a folder named after the transaction reference, for
                // example "AUTH_" followed by the reference.
                LogUtils.setSesssionLogFolderName("AUTH_" + settings.getTransactionReference());
            }

            Filter filter = null;
            // With ZoOm analytics off, only the listed event ids pass the whitelist. With it on,
            // null is passed as the filter.
            if(!settings.isZoomAnalytics()) {
                filter = new Filter(Filter.Mode.WHITELIST);
                filter.add(300, 302, 305, 306, 307, 311, 313, 316);
                filter.setPayloadForEvent(300, Screen.ERROR.toString());
            }
            IxrerexAnalytics.setFilter(filter);

            AuthSdkManager.unlockAnalytics(context, credentialsModel);

            if (initiated) {
                callback.onAuthenticationInitiateSuccess();
            } else {
                IxrerexError error;
                // With a ZoOm config present, the failure can only come from isConfigured() being
                // false, so it is reported as an invalid enrollment. Without one it is reported as
                // a loading failure.
                if (settings.hasZoomConfig()) {
                    error = new IxrerexError(AuthErrorReason.ENROLLMENT_INVALID);
                } else {
                    error = new IxrerexError(AuthErrorReason.OCR_LOADING_FAILED, 0, 1500);
                }
                // Configuration failures from a successful response are always reported as not
                // retryable. Network and call errors in onError take the flag from the IxrerexError.
                callback.onAuthenticationInitiateError(error.getErrorCode(), error.getLocalizedError(context), false);
            }
        }
    }
}
