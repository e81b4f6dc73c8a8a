/*
 * Runs the face Zoom scan for the custom UI by joining an NVZoomPresenter to an inner view
 * callback and to the SDK controller. The constructor first uses recreate to check and store the
 * view and interface, then sets the presenter and the InternalZoomPresenter and activates them.
 * The inner class reports the cancel button's placement in dp, opens consent links and separates
 * back from cancel. An internalError marks a fallback as available, and startFallback then builds
 * a NetverifyCustomIDScanPresenter. The shutter, flash, extraction and takePicture calls are
 * forwarded to that presenter.
 */
package com.ixrerex.nv.custom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.TypedValue;

import com.ixrerex.commons.utils.ScreenUtil;
import com.ixrerex.core.data.document.ScanSide;
import com.ixrerex.nv.R;
import com.ixrerex.nv.zoom.presentation.NVZoomPresenter;
import com.ixrerex.sdk.consent.UserConsent;
import com.ixrerex.sdk.models.CredentialsModel;
import com.ixrerex.sdk.provider.ConsentProvider;
import com.ixrerex.zoom.custom.ZoomCustomResult;
import com.ixrerex.zoom.custom.ZoomCustomScanPresenter;
import com.ixrerex.zoom.view.interactors.ZoomView;

/**
 * Presenter class for custom faceZoom scan.
 * Initializes faceZoom plugin and connects it with given netverify custom view
 */
public final class NetverifyCustomZoomScanPresenter extends ZoomCustomScanPresenter
        implements NetverifyCustomScanPresenter {
    private NetverifyCustomSDKController.InternalController sdkController;
    private NetverifyCustomScanInterface scanViewInterface;
    private NetverifyCustomScanView netverifyCustomScanView;
    /**
     * Null until startFallback succeeds; every fallback method checks for null before delegating.
     */
    private NetverifyCustomIDScanPresenter fallbackScanPresenter;

    /**
     * Set to true only by internalError, and this class never sets it back to false.
     */
    private boolean fallbackAvailable = false;

    public NetverifyCustomZoomScanPresenter(
            NetverifyCustomSDKController.InternalController sdkController,
            NetverifyCustomScanView netverifyCustomScanView,
            NetverifyCustomScanInterface scanViewInterface) {
        this.sdkController = sdkController;
        // recreate validates the arguments here, so a null view or interface makes the constructor
        // throw IllegalArgumentException before any presenter exists.
        recreate(netverifyCustomScanView, null, scanViewInterface);

        presenter = new NVZoomPresenter();
        internalScanPresenter = new InternalZoomPresenter();
        activateCustomPresenter();
    }

    @Override
    public void destroy() {
        super.destroy();
        sdkController.partDestroyed();
    }

    @Override
    public boolean hasHelpAnimation() {
        return false;
    }

    @Override
    public boolean hasMultipleCameras() {
        return false;
    }

    @Override
    public void confirmScan() {
        // not used, no confirmation screen
    }

    @Override
    public void getHelpAnimation(NetverifyCustomAnimationView animationView) {
    }

    @Override
    public String getHelpText() {
        return null;
    }

    @Override
    public NetverifyScanMode getScanMode() {
        return NetverifyScanMode.FACE_ZOOM;
    }

    @Override
    public void switchCamera() {
        //not needed for custom ui
    }

    @Override
    public boolean isCameraFrontFacing() {
        return true;
    }

    public class InternalZoomPresenter extends ZoomCustomScanPresenter.InternalScanPresenter implements ZoomView, ZoomCustomResult {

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

        /**
         * Resolves four theme attributes into the same TypedValue, turns each into pixels with the
         * current display metrics, then converts to dp. right and bottom are offsets plus size;
         * for example, left 16dp with width 48dp gives right 64dp.
         */
        @Override
        public Rect getCancelButtonLocation() {
            // store location of cancel sdks button in dp
            Rect rect = new Rect();
            TypedValue tv = new TypedValue();

            Resources.Theme theme = getContext().getTheme();

            // get top offset
            theme.resolveAttribute(R.attr.zoom_close_button_top, tv, true);
            float topHeight = tv.getDimension(getContext().getResources().getDisplayMetrics());
            rect.top = ScreenUtil.pxToDp(getContext(), topHeight);

            // get left offset
            theme.resolveAttribute(R.attr.zoom_close_button_left, tv, true);
            float leftWidth = tv.getDimension(getContext().getResources().getDisplayMetrics());
            rect.left = ScreenUtil.pxToDp(getContext(), leftWidth);

            //get width
            theme.resolveAttribute(R.attr.zoom_close_button_width, tv, true);
            float width = tv.getDimension(getContext().getResources().getDisplayMetrics());
            rect.right = rect.left + ScreenUtil.pxToDp(getContext(), width);

            //get height
            theme.resolveAttribute(R.attr.zoom_close_button_height, tv, true);
            float height = tv.getDimension(getContext().getResources().getDisplayMetrics());
            rect.bottom = rect.top + ScreenUtil.pxToDp(getContext(), height);

            return rect;
        }

        @Override
        public void showUserConsent() {
            //not implemented
        }

        @Override
        public void consentClicked(ConsentProvider provider) {
            // Opening the consent link also ends the face part as a generic error cancel.
            UserConsent.openConsentUrl(getContext(), provider);
            scanViewInterface.onNetverifyScanForPartCanceled(ScanSide.FACE, NetverifyCancelReason.ERROR_GENERIC);
        }

        @Override
        public void internalError(int code) {
            // handle it as "failed at partial Scan"
            fallbackAvailable = true;
            scanViewInterface.onNetverifyScanForPartCanceled(
                    ScanSide.FACE, NetverifyCancelReason.ERROR_GENERIC);
        }

        @Override
        public void onError(final Throwable error) {
            // The error reaches the controller on the UI thread, and it is dropped when there is
            // no activity.
            if(getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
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
        public void displayRotated() {
            // The landscape notice is posted to the UI thread so the custom view is updated there.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    scanViewInterface.onNetverifyFaceInLandscape();
                }
            });
        }

        @Override
        public void scanComplete(boolean success) {
            scanViewInterface.onNetverifyScanForPartFinished(ScanSide.FACE, success);
        }

        @Override
        public void userClickBack() {
            // The back button is reported as USER_BACK, while an explicit cancel is reported as
            // USER_CANCEL.
            scanViewInterface.onNetverifyScanForPartCanceled(ScanSide.FACE, NetverifyCancelReason.USER_BACK);
        }

        @Override
        public void userCanceled() {
            scanViewInterface.onNetverifyScanForPartCanceled(ScanSide.FACE, NetverifyCancelReason.USER_CANCEL);
        }
    }

    //FallbackMethods start here
    @Override
    public boolean showShutterButton() {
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
        // recreate rejects a null view, so after construction this depends only on whether
        // internalError has set the flag.
        return fallbackAvailable && netverifyCustomScanView != null;
    }

    @Override
    public void startFallback() {
        // Each call while a fallback is available builds a new ID scan presenter on the same view
        // and interface, without a confirmation view, and it replaces any earlier one.
        if(isFallbackAvailable()) {
            fallbackScanPresenter = new NetverifyCustomIDScanPresenter(
                    sdkController, netverifyCustomScanView, null, scanViewInterface);
        }
    }

    @Override
    public void takePicture() {
        if(fallbackScanPresenter != null) {
            fallbackScanPresenter.takePicture();
        }
    }

    public void retry() {
        if(presenter != null) {
            presenter.retry();
        }
    }

    @Override
    public void recreate(NetverifyCustomScanView netverifyCustomScanView, NetverifyCustomConfirmationView netverifyCustomConfirmationView, NetverifyCustomScanInterface scanInterface) {
        // Only rebinds the view and the interface; the confirmation view argument is not kept.
        if(netverifyCustomScanView == null || scanInterface == null) {
            throw new IllegalArgumentException("Parameters can not be null");
        }

        scanViewInterface = scanInterface;
        this.netverifyCustomScanView = netverifyCustomScanView;
    }
}
