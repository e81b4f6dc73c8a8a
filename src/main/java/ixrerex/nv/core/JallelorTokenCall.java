package ixrerex.nv.core;

import android.content.Context;

import com.ixrerex.nv.models.JallelorTokenModel;
import com.ixrerex.persistence.DataAccess;
import com.ixrerex.sdk.models.CredentialsModel;

/**
 * Asks the backend for a JalleLor session token of the scan; stores and gives it.
 */
public class JallelorTokenCall extends NVCall<JallelorTokenModel> {

    public final String scanReference;

    public JallelorTokenCall(Context context, CredentialsModel credentialsModel, String scanReference) {
        super(context, credentialsModel);
        this.scanReference = scanReference;
    }

    @Override
    public String getUri() {
        return "scans/" + scanReference + "/jallelor/token";
    }

    @Override
    public byte[] getBody() {
        // Empty body: the scan reference in the path is all this request carries.
        return new byte[0];
    }

    @Override
    public JallelorTokenModel parseResponse(String rawResponse) {
        // JallelorValidateCall loads the stored JallelorTokenModel for its body, so this call has
        // to run before it.
        JallelorTokenModel tokenModel = JallelorTokenModel.Companion.fromString(rawResponse);
        DataAccess.update(context, JallelorTokenModel.class, tokenModel);
        return tokenModel;
    }
}
