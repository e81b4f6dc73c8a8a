package com.ixrerex.nv.custom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ixrerex.commons.utils.DeviceRotationManager;
import com.ixrerex.nv.NetverifySDK;
import com.ixrerex.nv.models.InitiateModel;
import com.ixrerex.nv.models.ServerSettingsModel;
import com.ixrerex.persistence.DataAccess;
import com.ixrerex.sdk.custom.SDKNotConfiguredException;
import com.ixrerex.sdk.exception.IxrerexError;
import com.ixrerex.sdk.models.CredentialsModel;

import ixrerex.nv.core.CallbackError;

/**
 * Runs the face part of a Netverify scan in the integrator's own views (custom UI): the part is
 * captured by the backend's face provider, and its errors and end reach the integrator through
 * {@link NetverifyCustomSDKInterface}.
 */
public final class NetverifyCustomSDKController {

    private final InternalController sdkController;
    /**
     * Non-null while a part is in progress, so at most one part runs at a time. It is cleared only
     * by partDestroyed.
     */
    private NetverifyCustomScanPresenter scanPresenter;

    public NetverifyCustomSDKController(Activity activity, CredentialsModel credentials, NetverifyCustomSDKInterface sdkInterface) {
        sdkController = new InternalController(activity, credentials, sdkInterface);
    }

    /**
     * Starts the face part with the provider that the backend's settings name.
     *
     * @throws SDKNotConfiguredException when another part runs or the scan has no face step
     */
    public NetverifyCustomScanPresenter startScan(NetverifyCustomScanView scanView, NetverifyCustomScanInterface scanInterface) throws SDKNotConfiguredException {
        // A second start throws until the current part has called partDestroyed.
        if (scanPresenter != null) {
            throw new SDKNotConfiguredException("Another part is already in progress");
        }
        // A missing settings model (null) counts the same as a scan without a face step.
        ServerSettingsModel settings = DataAccess.load(sdkController.activity, ServerSettingsModel.class);
        if (settings == null || !settings.hasFaceStep()) {
            throw new SDKNotConfiguredException("The scan has no face step");
        }
        // The constant is compared first, so a null provider falls through to the Zoom presenter.
        if (ServerSettingsModel.PROVIDER_JALLELOR.equals(settings.getFaceProvider())) {
            scanPresenter = new NetverifyCustomJallelorScanPresenter(sdkController, scanView, scanInterface);
        } else {
            scanPresenter = new NetverifyCustomZoomScanPresenter(sdkController, scanView, scanInterface);
        }
        // Started before it is returned, so the integrator always receives a running presenter.
        scanPresenter.startScan();
        return scanPresenter;
    }

    /**
     * What the part presenters call back on.
     */
    public class InternalController {
        /**
         * An inner, non-static class, so partDestroyed can clear the outer controller's presenter.
         */
        private final Activity activity;
        private final CredentialsModel credentialsModel;
        private final NetverifyCustomSDKInterface sdkInterface;
        private final DeviceRotationManager rotationManager;

        private InternalController(Activity activity, CredentialsModel credentialsModel, NetverifyCustomSDKInterface sdkInterface) {
            this.activity = activity;
            this.credentialsModel = credentialsModel;
            this.sdkInterface = sdkInterface;
            rotationManager = new DeviceRotationManager(activity);
        }

        public Activity getActivity() {
            return activity;
        }

        public Context getContext() {
            return activity;
        }

        public CredentialsModel getCredentialsModel() {
            return credentialsModel;
        }

        public DeviceRotationManager getRotationManager() {
            return rotationManager;
        }

        /**
         * Hands an {@link IxrerexError} on to the integrator, with the scan's reference.
         */
        public void onError(Throwable error) {
            // Only an IxrerexError reaches the integrator; any other Throwable is ignored here.
            if (error instanceof IxrerexError) {
                IxrerexError ixrerexError = (IxrerexError) error;
                // The scan reference is null when no InitiateModel is stored, for example before
                // initiate succeeded.
                InitiateModel initiateModel = DataAccess.load(activity, InitiateModel.class);
                sdkInterface.onNetverifyError(ixrerexError.getErrorCode(), ixrerexError.getLocalizedError(activity), ixrerexError.isRetryable(),
                        initiateModel != null ? initiateModel.getScanReference() : null);
            }
        }

        /**
         * Ends the scan: an error result is reported as an error that cannot be retried.
         */
        public void shutdown(Intent result) {
            // An error result reads its code, message and scan reference from the extras, and is
            // always reported as not retryable.
            if (result instanceof CallbackError) {
                sdkInterface.onNetverifyError(result.getStringExtra(NetverifySDK.EXTRA_ERROR_CODE), result.getStringExtra(NetverifySDK.EXTRA_ERROR_MESSAGE),
                        false, result.getStringExtra(NetverifySDK.EXTRA_SCAN_REFERENCE));
            } else {
                sdkInterface.onNetverifyFinished(result);
            }
        }

        public void partDestroyed() {
            // Lets the next startScan begin a new part.
            scanPresenter = null;
        }
    }
}
