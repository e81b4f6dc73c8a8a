package com.ixrerex.nv.custom;

/**
 * Drives the capture of one part of a custom-UI scan, shown in the integrator's views.
 */
public interface NetverifyCustomScanPresenter {
    void startScan();

    void retryScan();

    void confirmScan();

    /**
     * The controller refuses a new part until the controller's partDestroyed is called, whether or
     * not this presenter was destroyed.
     */
    void destroy();

    void recreate(NetverifyCustomScanView scanView, NetverifyCustomConfirmationView confirmationView, NetverifyCustomScanInterface scanInterface);

    NetverifyScanMode getScanMode();

    boolean hasHelpAnimation();

    void getHelpAnimation(NetverifyCustomAnimationView animationView);

    String getHelpText();

    boolean hasMultipleCameras();

    boolean isCameraFrontFacing();

    void switchCamera();

    boolean showShutterButton();

    void takePicture();

    boolean hasFlash();

    boolean isFlashOn();

    void toggleFlash();

    void pauseExtraction();

    void resumeExtraction();

    boolean isFallbackAvailable();

    void startFallback();
}
