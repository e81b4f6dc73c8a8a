package ixrerex.nv.core;

import android.content.Context;

import com.ixrerex.sdk.models.CredentialsModel;

/**
 * Tells the backend that all parts are uploaded, so that it starts the verification; gives the
 * backend's answer as it is.
 */
public class FinalizeCall extends NVCall<String> {

    public final String scanReference;

    public FinalizeCall(Context context, CredentialsModel credentialsModel, String scanReference) {
        super(context, credentialsModel);
        this.scanReference = scanReference;
    }

    @Override
    public String getUri() {
        return "scans/" + scanReference + "/finalize";
    }

    @Override
    public byte[] getBody() {
        // The body is empty but not null, so NVCall still sets Content-Type and sends a
        // zero-length POST body.
        return new byte[0];
    }

    @Override
    public String parseResponse(String rawResponse) {
        return rawResponse;
    }
}
