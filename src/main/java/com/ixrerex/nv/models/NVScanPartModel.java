package com.ixrerex.nv.models;

import com.ixrerex.commons.PersistWith;
import com.ixrerex.commons.camera.ImageData;
import com.ixrerex.core.data.document.ScanSide;

import java.io.Serializable;

/**
 * One part of the scan (a document side or the face) with its image; the one being scanned is
 * stored on its own as well.
 */
@PersistWith("NVScanPartModel")
public class NVScanPartModel implements Serializable {

    private final ScanSide sideToScan;
    private final int partIndex;
    /**
     * The image object always exists. A part counts as scanned only once the image has a path.
     */
    private final ImageData scannedImage = new ImageData();
    private boolean consented;
    /**
     * Stays false until UploadManager queues the part's upload.
     */
    private boolean uploaded;

    public NVScanPartModel(ScanSide sideToScan, int partIndex) {
        this.sideToScan = sideToScan;
        this.partIndex = partIndex;
    }

    public ScanSide getSideToScan() {
        return sideToScan;
    }

    public int getPartIndex() {
        return partIndex;
    }

    public ImageData getScannedImage() {
        return scannedImage;
    }

    public boolean isConsented() {
        return consented;
    }

    public void setConsented(boolean consented) {
        this.consented = consented;
    }

    public boolean isScanned() {
        return scannedImage.getImagePath() != null;
    }

    public boolean isUploaded() {
        return uploaded;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }
}
