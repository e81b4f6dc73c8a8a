package com.ixrerex.nv.custom;

import android.content.Intent;
import android.provider.MediaStore;

/**
 * The manual capture of a part for the custom UI (the fallback of a face step that failed
 * internally): this build has no live scan engine, so the picture is taken with the device's camera
 * app, started from the controller's activity; its flash is the camera app's.
 */
public class NetverifyCustomIDScanPresenter {

    /**
     * The camera app's result comes back to the controller's activity under this request code. It
     * must not clash with the activity's other request codes.
     */
    public static final int REQUEST_PICTURE = 300;

    private final NetverifyCustomSDKController.InternalController sdkController;
    private final NetverifyCustomScanView scanView;
    private final NetverifyCustomConfirmationView confirmationView;
    private final NetverifyCustomScanInterface scanInterface;

    public NetverifyCustomIDScanPresenter(NetverifyCustomSDKController.InternalController sdkController, NetverifyCustomScanView scanView,
                                          NetverifyCustomConfirmationView confirmationView, NetverifyCustomScanInterface scanInterface) {
        this.sdkController = sdkController;
        this.scanView = scanView;
        this.confirmationView = confirmationView;
        this.scanInterface = scanInterface;
        // The integrator is told to prepare as soon as the presenter is built, before any picture
        // is taken.
        scanInterface.onNetverifyPrepareScanning();
    }

    /**
     * Always true, because every picture is taken by hand.
     */
    public boolean showShutterButton() {
        return true;
    }

    public boolean hasFlash() {
        // Always false, because the flash is controlled in the camera app.
        return false;
    }

    public boolean isFlashOn() {
        return false;
    }

    public void toggleFlash() {
        // the camera app has its own flash control
    }

    public void pauseExtraction() {
        // no live extraction
    }

    public void resumeExtraction() {
        // no live extraction
    }

    public void takePicture() {
        // The picture comes back to the activity's onActivityResult with REQUEST_PICTURE; nothing
        // in this class reads it.
        sdkController.getActivity().startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_PICTURE);
    }
}
