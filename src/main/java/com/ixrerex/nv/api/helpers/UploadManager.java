package com.ixrerex.nv.api.helpers;

import android.content.Context;

import com.ixrerex.core.data.document.ScanSide;
import com.ixrerex.nv.api.calls.NVBackend;
import com.ixrerex.nv.liveness.extraction.LivenessDataModel;
import com.ixrerex.nv.models.NVScanPartModel;
import com.ixrerex.nv.models.SelectionModel;
import com.ixrerex.nv.models.ServerSettingsModel;
import com.ixrerex.persistence.DataAccess;
import com.ixrerex.sdk.models.CredentialsModel;
import com.ixrerex.sdk.view.ScanView;

/**
 * Uploads what a scan step produced: the liveness data of the face step and the scanned parts that
 * are not uploaded yet. The calls queue up in {@link NVBackend} ahead of the finalize call.
 */
public class UploadManager {

    private final ScanView view;
    private final ScanSide side;
    private final CredentialsModel credentialsModel;
    private final boolean verificationRequired;

    public UploadManager(ScanView view, ScanSide side, CredentialsModel credentialsModel, boolean verificationRequired) {
        this.view = view;
        this.side = side;
        this.credentialsModel = credentialsModel;
        this.verificationRequired = verificationRequired;
    }

    public void startLiveness(LivenessDataModel livenessDataModel) {
        // With no subscriber, only the subscribers registered for LivenessCall hear the outcome.
        NVBackend.uploadLiveness(view.getContext(), credentialsModel, livenessDataModel, null);
    }

    /**
     * Uploads every scanned part other than the step's own that has not been uploaded, so the
     * backend holds all parts before the scan is finalized.
     */
    public void extractAndStartData(SelectionModel selectionModel, ServerSettingsModel serverSettingsModel) {
        Context context = view.getContext();
        for (NVScanPartModel part : selectionModel.getUploadModel().getParts()) {
            // Skips the step's own side, parts without an image, and parts already queued. Calling
            // this again therefore uploads nothing twice.
            if (part.getSideToScan() != side && part.isScanned() && !part.isUploaded()) {
                // The image bytes are read with the session key of the credentials.
                NVBackend.addPartSync(context, credentialsModel, part, null, part.getScannedImage().getImageData(credentialsModel.getSessionKey()));
                // Marked when queued, not when the upload succeeds, so this method never resends a
                // part whose upload failed.
                part.setUploaded(true);
            }
        }
        // Stores the selection so the uploaded flags of its parts outlive this step.
        DataAccess.update(context, SelectionModel.class, selectionModel);
    }

    public boolean isVerificationRequired() {
        return verificationRequired;
    }
}
