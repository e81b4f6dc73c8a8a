/*
 * Runs the face scan for the custom UI by joining an NVJallelorPresenter to an inner view callback
 * and to the SDK controller. The constructor assigns the presenter and the
 * InternalJallelorPresenter, then activates them. The inner class takes activity, context,
 * credentials and rotation manager from the controller, and it turns scan outcomes into
 * scanViewInterface callbacks for ScanSide.FACE. onShowRetry stores a failure reason that
 * getHelpText later reads. recreate rebinds a new view and interface, then resumes according to
 * the presenter state.
 */
package com.ixrerex.nv.custom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;

import com.ixrerex.analytics.IxrerexAnalytics;
import com.ixrerex.analytics.MetaInfo;
import com.ixrerex.analytics.MobileEvents;
import com.ixrerex.analytics.Screen;
import com.ixrerex.commons.utils.DeviceRotationManager;
import com.ixrerex.core.data.document.ScanSide;
import com.ixrerex.jallelor.custom.JallelorCustomScanPresenter;
import com.ixrerex.jallelor.presentation.JallelorPresenter;
import com.ixrerex.jallelor.view.interactors.JallelorView;
import com.ixrerex.nv.R;
import com.ixrerex.nv.jallelor.presentation.NVJallelorPresenter;
import com.ixrerex.sdk.exception.IxrerexError;
import com.ixrerex.sdk.models.CredentialsModel;

/**
 * Presenter class for custom faceJallelor scan.
 * Initializes faceJallelor plugin and connects it with given netverify custom view
 */
public final class NetverifyCustomJallelorScanPresenter extends JallelorCustomScanPresenter
        implements NetverifyCustomScanPresenter {
    /**
     * Supplies the activity, context, credentials and rotation manager, and receives errors,
     * shutdown and part destruction.
     */
    private final NetverifyCustomSDKController.InternalController sdkController;
    /**
     * Replaced by recreate, and the inner class reads this field on each call, so callbacks after
     * recreate reach the new interface.
     */
    private NetverifyCustomScanInterface scanViewInterface;
    private NetverifyCustomScanView netverifyCustomScanView;

    private NetverifyCustomIDScanPresenter fallbackScanPresenter;

    private final boolean fallbackAvailable = false;

    public NetverifyCustomJallelorScanPresenter(
            NetverifyCustomSDKController.InternalController sdkController,
            NetverifyCustomScanView netverifyCustomScanView,
            NetverifyCustomScanInterface scanViewInterface) {
        this.sdkController = sdkController;
        this.scanViewInterface = scanViewInterface;

        this.netverifyCustomScanView = netverifyCustomScanView;

        // presenter and internalScanPresenter are inherited fields, and both are set here before
        // activateCustomPresenter runs.
        presenter = new NVJallelorPresenter();
        internalScanPresenter = new InternalJallelorPresenter();
        activateCustomPresenter();
    }

    @Override
    public void destroy() {
        // The base class is torn down first, and only then is the controller told this part is
        // gone.
        super.destroy();
        sdkController.partDestroyed();
    }

    @Override
    public void confirmScan() {
        // not used, no confirmation screen
    }

    @Override
    public void retryScan() {
        // With no presenter nothing happens, not even the prepare callback; otherwise the view
        // hears onNetverifyPrepareScanning before the base class restarts the scan.
        if(presenter != null) {
            scanViewInterface.onNetverifyPrepareScanning();
            super.retryScan();
        }
    }

    @Override
    public void getHelpAnimation(NetverifyCustomAnimationView customAnimationView) {
        if(customAnimationView != null) {
            super.getHelpAnimation(customAnimationView);
        }
    }

    @Override
    public String getHelpText() {
        // Returns null when there is no context or resources. A helpTextId of 0 means onShowRetry
        // never stored a reason, so the generic angle and light messages are joined with a
        // newline. After onShowRetry(id), the string for that id is returned instead.
        Context ctx = sdkController.getContext();
        if(ctx != null && ctx.getResources() != null) {
            if(helpTextId != 0) {
                return ctx.getResources().getString(helpTextId);
            }
            else {
                return ctx.getResources().getString(R.string.jallelor__failure_generic_angle) + "\n"
                        + ctx.getResources().getString(R.string.jallelor__failure_generic_light);
            }
        }
        return null;
    }

    @Override
    public void startScan() {
        if(presenter != null) {
            scanViewInterface.onNetverifyPrepareScanning();
            super.startScan();
        }
    }

    @Override
    public boolean hasHelpAnimation() {
        // Always true, even though getHelpAnimation does nothing for a null animation view.
        return true;
    }

    @Override
    public NetverifyScanMode getScanMode() {
        return NetverifyScanMode.FACE_JALLELOR;
    }

    @Override
    public boolean hasMultipleCameras() {
        return false;
    }

    @Override
    public boolean isCameraFrontFacing() {
        return true;
    }

    //FallbackMethods start here
    @Override
    public boolean showShutterButton() {
        // Like the other fallback methods below, this answers false or does nothing while no
        // fallback presenter is set.
        return fallbackScanPresenter != null ? fallbackScanPresenter.showShutterButton() : false;
    }

    @Override
    public boolean hasFlash() {
        return fallbackScanPresenter != null ? fallbackScanPresenter.hasFlash() : false;
    }

    @Override
    public boolean isFlashOn() {
        return fallbackScanPresenter != null ? fallbackScanPresenter.isFlashOn() : false;
    }

    @Override
    public void toggleFlash() {
        if(fallbackScanPresenter != null) {
            fallbackScanPresenter.toggleFlash();
        }
    }

    @Override
    public void switchCamera() {
        //not needed for custom ui
    }

    @Override
    public void pauseExtraction() {
        if(fallbackScanPresenter != null) {
            fallbackScanPresenter.pauseExtraction();
        }
    }

    @Override
    public void resumeExtraction() {
        if(fallbackScanPresenter != null) {
            fallbackScanPresenter.resumeExtraction();
        }
    }

    @Override
    public boolean isFallbackAvailable() {
        return false;
    }

    @Override
    public void startFallback() {
        //not implemented
    }

    @Override
    public void takePicture() {
        if(fallbackScanPresenter != null) {
            fallbackScanPresenter.takePicture();
        }
    }

    public boolean isGpa() {
        // False when there is no presenter, so callers need no null check.
        return presenter != null && presenter.isGpa();
    }

    public void retry() {
        if(presenter != null) {
            presenter.retry();
        }
    }

    @Override
    public void recreate(NetverifyCustomScanView netverifyCustomScanView, NetverifyCustomConfirmationView netverifyCustomConfirmationView, NetverifyCustomScanInterface scanInterface) {
        // Both the view and the interface are required; the confirmation view may be null because
        // it is not used.
        if(netverifyCustomScanView == null || scanInterface == null) {
            throw new IllegalArgumentException("Parameters can not be null");
        }

        scanViewInterface = scanInterface;
        this.netverifyCustomScanView = netverifyCustomScanView;

        // check in which state we were
        switch(presenter.getState()) {
            case RETRY_HELP:
                //let's escape the scanner if in error state
                scanViewInterface.onNetverifyScanForPartCanceled(ScanSide.FACE, NetverifyCancelReason.USER_CANCEL);
                break;

            case UPFRONT_HELP:
                presenter.startJallelor();
                break;
        }
    }

    /**
     * Serves as the plugin's view: it forwards environment queries to sdkController and maps
     * plugin events to scanViewInterface callbacks.
     */
    public class InternalJallelorPresenter extends JallelorCustomScanPresenter.InternalScanPresenter implements JallelorView {

        @Override
        public Activity getActivity() {
            return sdkController.getActivity();
        }

        @Override
        public CredentialsModel getCredentialsModel() {
            return sdkController.getCredentialsModel();
        }

        @Override
        public Context getContext() {
            return sdkController.getContext();
        }

        @Override
        public void showUserConsent(Spanned consentText) {
            //not implemented
        }

        @Override
        public void onShowRetry(final int failureReason) {
            // Stored as a string resource id for getHelpText, then the part is reported as a
            // generic error cancel so the custom UI can show help.
            helpTextId = failureReason;
            scanViewInterface.onNetverifyScanForPartCanceled(ScanSide.FACE, NetverifyCancelReason.ERROR_GENERIC);
        }

        @Override
        public void onProgress(int progress, String statusText) {
            //not implemented
        }

        @Override
        public void onConnecting() {
            //not implemented
        }

        @Override
        public void onConnected() {
            //not implemented
        }

        @Override
        public void onSuccess() {
            // Success only reports that extraction started; the final result arrives through
            // scanComplete.
            scanViewInterface.onNetverifyExtractionStarted();
        }

        @Override
        public void onError(final Throwable error) {
            final Activity activity = getActivity();
            // Without an activity the error is neither recorded nor reported.
            if(activity != null) {
                // Only a IxrerexError has a code and a retry flag to record as an error page view.
                if(error instanceof IxrerexError) {
                    MetaInfo info = new MetaInfo();
                    info.put("code", ((IxrerexError) error).getErrorCode());
                    info.put("retryPossible", ((IxrerexError) error).isRetryable());
                    IxrerexAnalytics.add(MobileEvents.pageView(IxrerexAnalytics.getSessionId(), Screen.ERROR, info));
                }

                // The analytics event is added on the calling thread, while the controller
                // receives the error on the UI thread.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        sdkController.onError(error);
                    }
                });
            }
        }

        @Override
        public void shutdown(Intent data) {
            sdkController.shutdown(data);
        }

        @Override
        public DeviceRotationManager getRotationManager() {
            return sdkController.getRotationManager();
        }

        @Override
        public void scanComplete(boolean success) {
            scanViewInterface.onNetverifyScanForPartFinished(ScanSide.FACE, success);
        }

        @Override
        public void onUserCancelled() {
            scanViewInterface.onNetverifyScanForPartCanceled(ScanSide.FACE, NetverifyCancelReason.USER_CANCEL);
        }

        @Override
        public void displayRotated() {
            // The landscape warning is posted to the UI thread, and it is skipped when there is no
            // activity.
            if(getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        scanViewInterface.onNetverifyFaceInLandscape();
                    }
                });
            }

        }
    }
}
