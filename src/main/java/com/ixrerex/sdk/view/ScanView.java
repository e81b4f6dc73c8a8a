package com.ixrerex.sdk.view;

import android.content.Context;

import com.ixrerex.sdk.models.CredentialsModel;

/**
 * What every scan screen gives its presenter and the upload of its results.
 */
public interface ScanView {
    Context getContext();

    /**
     * The credentials that this scan's results are uploaded with.
     */
    CredentialsModel getCredentialsModel();
}
