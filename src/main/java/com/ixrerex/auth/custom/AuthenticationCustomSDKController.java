/*
 * Wraps an internal SDK controller and a scan presenter behind one lifecycle API for a custom
 * authentication UI. The constructor creates the InternalController, which holds the activity,
 * context, credentials and workflow callback, and checks whether user consent is needed. startScan
 * then builds an AuthenticationScanPresenter whose InternalScanCallbacks route scan events to the
 * scan interface and error or shutdown events through the InternalController to the workflow
 * interface. The outer fields isValid, userConsented and detailError are shared by both inner
 * classes. Calls are expected in the order construct, optionally setUserConsented, startScan, then
 * pause/resume/recreate as the activity changes, and finally destroy.
 */
package com.ixrerex.auth.custom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.TypedValue;

import com.ixrerex.analytics.IxrerexAnalytics;
import com.ixrerex.analytics.MobileEvents;
import com.ixrerex.analytics.Screen;
import com.ixrerex.analytics.UserAction;
import com.ixrerex.auth.AuthenticationResult;
import com.ixrerex.auth.R;
import com.ixrerex.auth.presentation.AuthenticationPresenter;
import com.ixrerex.commons.utils.ScreenUtil;
import com.ixrerex.persistence.DataAccess;
import com.ixrerex.sdk.consent.UserConsent;
import com.ixrerex.sdk.custom.SDKNotConfiguredException;
import com.ixrerex.sdk.exception.IxrerexError;
import com.ixrerex.sdk.models.CredentialsModel;
import com.ixrerex.sdk.provider.ConsentProvider;
import com.ixrerex.zoom.custom.ZoomCustomResult;
import com.ixrerex.zoom.custom.ZoomCustomScanPresenter;
import com.ixrerex.zoom.view.interactors.ZoomView;

import ixrerex.auth.AuthErrorReason;
import ixrerex.auth.AuthMobileController;
import ixrerex.auth.AuthSdkManager;
import ixrerex.auth.AuthSettings;
import ixrerex.auth.CloseSdkIntent;

/**
 * The {@link AuthenticationCustomSDKController}, provides callbacks after the different steps of
 * the workflow.
 */
public final class AuthenticationCustomSDKController {

    /**
     * Created in the constructor before anything else, so it exists even when the credentials are
     * missing.
     */
    private InternalController sdkController;

    /**
     * Target of all scan callbacks; replaced by startScan and by recreate.
     */
    private AuthenticationCustomScanInterface scanViewInterface;
    /**
     * Set only by startScan and cleared only by destroy, so a controller runs at most one scan.
     */
    private AuthenticationScanPresenter authenticationCustomScanPresenter;

    /**
     * Checked against InternalController.isConsentRequired in startScan and checkForUserConsent.
     */
    private boolean userConsented;
    /**
     * Detail code for the cancel error sent on destroy: 100 after startScan failed for missing
     * consent, otherwise 0.
     */
    private int detailError = 0;
    /**
     * True only after a successful construction; either destroy method clears it, after which
     * every guarded method throws.
     */
    private boolean isValid = false;

    public AuthenticationCustomSDKController(Activity activity, Context context, CredentialsModel credentials, AuthenticationCustomSDKInterface netverifySdkCallback) {

        sdkController = new InternalController(netverifySdkCallback);

        // Without credentials create is never called, so activity, context and credentials stay
        // null, the workflow callback gets a loading-failed error through shutdown, and isValid
        // stays false.
        if (credentials == null) {
            IxrerexError error = new IxrerexError(AuthErrorReason.OCR_LOADING_FAILED, 0, 1000);
            sdkController.shutdown(new CloseSdkIntent(error.getErrorCode(), error.getLocalizedError(context), null));
        } else {
            // create must run before checkForUserConsent, which needs the context it stores.
            sdkController.create(activity, context, credentials, true);
            isValid = true;
            // Reset before the consent check so a required consent is always reported to the
            // callback at construction.
            userConsented = false;
            sdkController.checkForUserConsent();
        }
    }

    public void destroy() throws SDKNotConfiguredException {
        if (!isValid) {
            throw new SDKNotConfiguredException("Controller is already destroyed");
        }
        // Cleared first so a second destroy throws instead of shutting down twice.
        isValid = false;

        // The presenter is torn down before the internal controller, which may still send a
        // user-cancel error if the workflow never finished.
        if (null != authenticationCustomScanPresenter) {
            authenticationCustomScanPresenter.destroy();
            authenticationCustomScanPresenter = null;
        }
        sdkController.destroy();
    }

    public void pause() throws SDKNotConfiguredException {
        if (!isValid) {
            throw new SDKNotConfiguredException("Controller is already destroyed");
        }
        // Pausing runs presenter first, then the controller; resume runs the same steps in reverse
        // order.
        if (null != authenticationCustomScanPresenter) {
            authenticationCustomScanPresenter.pause();
        }
        sdkController.pause();
        sdkController.stop();
    }

    /**
     * Not guarded by isValid; null arguments leave the controller's previous activity or callback
     * in place.
     */
    public void recreate(Activity activity, AuthenticationCustomSDKInterface sdkInterface, AuthenticationCustomScanInterface scanViewInterface) {

        sdkController.recreate(activity, sdkInterface);

        this.scanViewInterface = scanViewInterface;

        // Replays the last session status so a cancel or rotation that happened while the old UI
        // was gone reaches the new scan interface.
        if (null != authenticationCustomScanPresenter) {
            authenticationCustomScanPresenter.dispatchSessionStatus();
        }
    }

    public void resume() throws SDKNotConfiguredException {
        if (!isValid) {
            throw new SDKNotConfiguredException("Controller is already destroyed");
        }
        sdkController.start();
        sdkController.resume();
        if (null != authenticationCustomScanPresenter) {
            authenticationCustomScanPresenter.resume();
        }
    }

    /**
     * The retryable flag passed to onAuthenticationError tells the caller when this is worth
     * calling.
     */
    public void retry() throws SDKNotConfiguredException {
        if (!isValid) {
            throw new SDKNotConfiguredException("Controller is already destroyed");
        }
        AuthSdkManager.proceedQueue();
    }

    /**
     * Not guarded by isValid; does nothing before startScan or after destroy.
     */
    public void retryScan() {
        if (null != authenticationCustomScanPresenter) {
            authenticationCustomScanPresenter.retryScan();
        }
    }

    /**
     * Only records the flag and an analytics accept event; consent is checked again on the next
     * startScan.
     */
    public void setUserConsented() {
        userConsented = true;
        IxrerexAnalytics.add(MobileEvents.userAction(IxrerexAnalytics.getSessionId(), Screen.HELP, UserAction.ACCEPT));
    }

    public void startScan(AuthenticationCustomScanInterface scanViewInterface) throws SDKNotConfiguredException, IllegalArgumentException {
        if (!isValid) {
            throw new SDKNotConfiguredException("Controller is already destroyed");
        }

        // The three checks run in this order, so a destroyed controller reports destruction even
        // if a scan was started.
        if (null != authenticationCustomScanPresenter) {
            throw new SDKNotConfiguredException("Another part is already in progress");
        }

        if (sdkController.isConsentRequired && !userConsented) {
            // Remembered so that a later destroy reports this detail code with the user-cancel
            // error.
            detailError = 100;
            throw new SDKNotConfiguredException("User consent missing");
        }

        detailError = 0;

        this.scanViewInterface = scanViewInterface;
        // Building the presenter activates it; startScan is called on it right after.
        authenticationCustomScanPresenter = new AuthenticationScanPresenter();
        authenticationCustomScanPresenter.startScan();
    }

    /**
     * Represents the Authentication Scan Presenter
     */
    public final class AuthenticationScanPresenter extends ZoomCustomScanPresenter {

        public AuthenticationScanPresenter() {
            super();

            // Both inherited fields are assigned before activateCustomPresenter is called.
            presenter = new AuthenticationPresenter();
            internalScanPresenter = new InternalScanCallbacks();

            activateCustomPresenter();
        }

        /**
         * Depending on the last session status, triggers from the internal controller the edge cases
         */
        public void dispatchSessionStatus() {
            // No status yet means nothing to replay; statuses not listed below are ignored as
            // well.
            if (presenter.getLastSessionStatus() == null) {
                return;
            }
            switch (presenter.getLastSessionStatus()) {
                case USER_CANCELLED:
                    internalScanPresenter.userCanceled();
                    break;
                case USER_CANCELLED_VIA_HARDWARE_BUTTON:
                    internalScanPresenter.userClickBack();
                    break;
                // Both forbidden orientations are reported the same way, as a landscape face to
                // the scan interface.
                case LANDSCAPE_MODE_NOT_ALLOWED:
                case REVERSE_PORTRAIT_NOT_ALLOWED:
                    internalScanPresenter.displayRotated();
                    break;
            }
        }

        public class InternalScanCallbacks extends InternalScanPresenter implements ZoomView, ZoomCustomResult {

            /**
             * Triggers from internal controller the callback if user clicks on Consent Text
             *
             * @param consentProvider Consent provider for the {@link UserConsent}
             */
            @Override
            public void consentClicked(ConsentProvider consentProvider) {
                // open user consent url by given location
                UserConsent.openConsentUrl(getContext(), consentProvider);
                // Opening the consent document also ends the scan, reported as a generic error
                // cancel.
                scanViewInterface.onAuthenticationScanCanceled(AuthenticationCancelReason.ERROR_GENERIC);
            }

            /**
             * Triggers from internal controller the callback if device orientation is in landscape mode
             */
            @Override
            public void displayRotated() {
                // Posted to the UI thread of the current activity, which recreate may have
                // replaced.
                sdkController.activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        scanViewInterface.onAuthenticationFaceInLandscape();
                    }
                });
            }

            /**
             * Triggers from internal controller the callback for error situations
             *
             * @param throwable contains error information
             */
            @Override
            public void onError(final Throwable throwable) {
                // Errors from any thread are handed to InternalController.onError on the UI
                // thread, where non-IxrerexError throwables are dropped.
                sdkController.activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        sdkController.onError(throwable);
                    }
                });
            }

            /**
             * Triggers from internal controller the final callback and finishes workflow
             */
            @Override
            public void scanComplete(boolean firstPartOnly) {
                // The firstPartOnly flag is not used; the part is reported first, then the
                // presenter is finished, cast because the inherited field has the base type.
                scanViewInterface.onAuthenticationScanForPartFinished();
                ((AuthenticationPresenter) AuthenticationScanPresenter.this.presenter).finish();
            }

            /**
             * Triggers from internal controller the shutdown flow
             *
             * @param intent Holds the results from the workflow
             */
            @Override
            public void shutdown(Intent intent) {
                // Goes through InternalController.shutdown, which marks the workflow finished so
                // destroy sends no extra cancel error.
                sdkController.shutdown(intent);
            }

            @Override
            public void userCanceled() {
                // Called directly on the current thread, unlike displayRotated and onError.
                scanViewInterface.onAuthenticationScanCanceled(AuthenticationCancelReason.USER_CANCEL);
            }

            @Override
            public void userClickBack() {
                scanViewInterface.onAuthenticationScanCanceled(AuthenticationCancelReason.USER_BACK);
            }

            @Override
            public void showUserConsent() {
            }

            @Override
            public void internalError(int code) {
                // Wraps the code as the detail of a loading-failed error and reuses onError, so it
                // also reaches the callback on the UI thread.
                onError(new IxrerexError(AuthErrorReason.OCR_LOADING_FAILED, 0, code));
            }

            /**
             * Returns the context
             *
             * @return Returns the context
             */
            @Override
            public Context getContext() {
                // These getters read fields set by InternalController.create or recreate.
                return sdkController.context;
            }

            /**
             * Returns the activity
             *
             * @return Returns the Activity used for the SDK
             */
            @Override
            public Activity getActivity() {
                return sdkController.activity;
            }

            /**
             * Returns the credentials
             *
             * @return Returns the credentials for the workflow
             */
            @Override
            public CredentialsModel getCredentialsModel() {
                return sdkController.credentialsModel;
            }

            /**
             * Computes the cancel button area from the theme attributes
             *
             * @return Returns the cancel button area in dp
             */
            @Override
            public Rect getCancelButtonLocation() {
                // One TypedValue is reused for all four attributes; each dimension is read in
                // pixels and converted to dp. For example top 16dp, left 8dp, width 48dp and
                // height 48dp give left 8, top 16, right 56, bottom 64.
                Rect rect = new Rect();
                TypedValue outValue = new TypedValue();
                Resources.Theme theme = getContext().getTheme();
                theme.resolveAttribute(R.attr.zoom_close_button_top, outValue, true);
                rect.top = ScreenUtil.pxToDp(getContext(), outValue.getDimension(getContext().getResources().getDisplayMetrics()));
                theme.resolveAttribute(R.attr.zoom_close_button_left, outValue, true);
                rect.left = ScreenUtil.pxToDp(getContext(), outValue.getDimension(getContext().getResources().getDisplayMetrics()));
                theme.resolveAttribute(R.attr.zoom_close_button_width, outValue, true);
                // Right and bottom are derived by adding the width and height to left and top,
                // since Rect stores edges, not sizes.
                rect.right = rect.left + ScreenUtil.pxToDp(getContext(), outValue.getDimension(getContext().getResources().getDisplayMetrics()));
                theme.resolveAttribute(R.attr.zoom_close_button_height, outValue, true);
                rect.bottom = rect.top + ScreenUtil.pxToDp(getContext(), outValue.getDimension(getContext().getResources().getDisplayMetrics()));

                return rect;
            }
        }
    }

    /**
     * Represents the internal controller
     */
    public class InternalController extends AuthMobileController {
        /**
         * Set by create and replaced by recreate when a non-null activity is given.
         */
        private Activity activity;
        private Context context;
        private CredentialsModel credentialsModel;
        private AuthenticationCustomSDKInterface authenticationCustomSDKInterface;

        /**
         * Set by shutdown; while false, destroy reports a user cancel to the callback.
         */
        private boolean isFinished = false;
        /**
         * Computed once by checkForUserConsent and read by startScan.
         */
        private boolean isConsentRequired = false;

        private InternalController(AuthenticationCustomSDKInterface authenticationCustomSDKInterface) {
            super();
            this.authenticationCustomSDKInterface = authenticationCustomSDKInterface;
        }

        public void checkForUserConsent() {
            // The consent URL is taken from the same loaded settings that decide whether consent
            // is required.
            AuthSettings authSettings = DataAccess.load(context, AuthSettings.class);
            isConsentRequired = UserConsent.isRequired(context, authSettings);
            if (isConsentRequired && !userConsented) {
                authenticationCustomSDKInterface.onAuthenticationUserConsentRequried(authSettings.getConsentUrl());
            }
        }

        @Override
        public void create(Activity activity, Context context, CredentialsModel credentialsModel, boolean forceInit) {
            // The base create runs before the fields are stored.
            super.create(activity, context, credentialsModel, forceInit);
            this.activity = activity;
            this.context = context;
            this.credentialsModel = credentialsModel;
        }

        @Override
        public void destroy() {

            // Also clears the outer flag so the outer guarded methods throw even when only this
            // destroy runs.
            isValid = false;
            if (!isFinished) {
                AuthSettings authSettings = DataAccess.load(context, AuthSettings.class);
                // The detail code is the outer detailError, 100 when the last startScan failed for
                // missing consent.
                final IxrerexError error = new IxrerexError(AuthErrorReason.CANCEL_TYPE_USER, 0, detailError);
                final String transactionReference;
                // No stored settings give a null transaction reference rather than an error.
                if (authSettings != null) {
                    transactionReference = authSettings.getTransactionReference();
                } else {
                    transactionReference = null;
                }
                shutdown(new CloseSdkIntent(error.getErrorCode(), error.getLocalizedError(context), transactionReference));
            }
            // The queue is reset before the base destroy runs last.
            AuthSdkManager.resetQueue();

            super.destroy();
        }

        /**
         * Forwards a {@link IxrerexError} to the SDK callback.
         *
         * @param error contains various error information
         */
        public void onError(final Throwable error) {
            // Only IxrerexError instances reach the callback; any other throwable is dropped. The
            // transaction reference is null when no settings are stored.
            if (error instanceof IxrerexError) {
                final AuthSettings authSettings = DataAccess.load(context, AuthSettings.class);
                final IxrerexError ixrerexError = (IxrerexError) error;
                final String transactionReference;
                if (authSettings != null) {
                    transactionReference = authSettings.getTransactionReference();
                } else {
                    transactionReference = null;
                }
                // The retry flag comes from the error itself and tells the caller whether retry
                // can be used.
                authenticationCustomSDKInterface.onAuthenticationError(ixrerexError.getErrorCode(), ixrerexError.getLocalizedError(context), ixrerexError.isRetryable(), transactionReference);
            }
        }

        /**
         * Recreates the necessary fields after orientation change
         *
         * @param activity        Current activity
         * @param sdkCallback     See {@link AuthenticationCustomSDKInterface}
         */
        public void recreate(Activity activity, AuthenticationCustomSDKInterface sdkCallback) {
            // Null arguments keep the previous value, so passing null never clears the activity or
            // callback.
            if (activity != null) {
                this.activity = activity;
            }
            if (sdkCallback != null) {
                this.authenticationCustomSDKInterface = sdkCallback;
            }
        }

        public void shutdown(Intent data) {
            // The workflow counts as finished even when the result matches neither branch below.
            finishSDK(data);
            isFinished = true;

            // Matches Android's Activity.RESULT_OK value; 0 is RESULT_CANCELED.
            final int SUCCESS = -1;
            // A missing result extra reads as 1, which fits neither branch, so no callback is
            // sent.
            if (data.getIntExtra("com.ixrerex.auth.RESULT", 1) == SUCCESS) {
                AuthenticationResult result = (AuthenticationResult) data.getSerializableExtra("com.ixrerex.auth.AuthenticationSDK.EXTRA_SCAN_DATA");
                String transactionReference = data.getStringExtra("com.ixrerex.auth.AuthenticationSDK.EXTRA_TRANSACTION_REFERENCE");
                authenticationCustomSDKInterface.onAuthenticationFinished(result, transactionReference);
            } else if (data.getIntExtra("com.ixrerex.auth.RESULT", 1) == 0) {
                final String transactionReference = data.getStringExtra("com.ixrerex.auth.AuthenticationSDK.EXTRA_TRANSACTION_REFERENCE");
                final String errMsg = data.getStringExtra("com.ixrerex.auth.AuthenticationSDK.EXTRA_ERROR_CODE");
                final String readableErrMsg = data.getStringExtra("com.ixrerex.auth.AuthenticationSDK.EXTRA_ERROR_MESSAGE");
                // Errors from a shutdown are always reported as not retryable, with the code and
                // message taken from the intent extras.
                authenticationCustomSDKInterface.onAuthenticationError(errMsg, readableErrMsg, false, transactionReference);
            }
        }

    }
}
