package com.ixrerex.nv.custom;

import com.ixrerex.core.data.document.ScanSide;

/**
 * What the integrator's scan screen hears about the part being scanned.
 */
public interface NetverifyCustomScanInterface {
    /**
     * Called from the manual presenter's constructor, before any capture starts.
     */
    void onNetverifyPrepareScanning();

    void onNetverifyExtractionStarted();

    void onNetverifyScanForPartFinished(ScanSide side, boolean allPartsFinished);

    void onNetverifyScanForPartCanceled(ScanSide side, NetverifyCancelReason reason);

    void onNetverifyFaceInLandscape();
}
