package com.ixrerex.nv.models;

import com.ixrerex.commons.PersistWith;
import com.ixrerex.nv.data.document.NVDocumentType;

import java.io.Serializable;

/**
 * The document the user scans, the parts to scan for it and whether the backend verifies it.
 */
@PersistWith("SelectionModel")
public class SelectionModel implements Serializable {

    private final NVDocumentType documentType;
    /**
     * The parts live inside the selection, so storing the SelectionModel also stores each part's
     * uploaded flag.
     */
    private final UploadModel uploadModel = new UploadModel();
    /**
     * Fixed when the selection is created. UploadManager takes its own flag from its constructor,
     * not from here.
     */
    private final boolean verificationRequired;

    public SelectionModel(NVDocumentType documentType, boolean verificationRequired) {
        this.documentType = documentType;
        this.verificationRequired = verificationRequired;
    }

    public NVDocumentType getDocumentType() {
        return documentType;
    }

    public UploadModel getUploadModel() {
        return uploadModel;
    }

    public boolean isVerificationRequired() {
        return verificationRequired;
    }
}
