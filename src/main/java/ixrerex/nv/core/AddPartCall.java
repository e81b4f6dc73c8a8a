package ixrerex.nv.core;

import android.content.Context;

import com.ixrerex.core.data.document.ScanSide;
import com.ixrerex.sdk.models.CredentialsModel;

/**
 * Uploads the image of one part (a document side or the face) of the scan; gives the backend's
 * answer as it is (for the face: its liveness result).
 */
public class AddPartCall extends NVCall<String> {

    public final String scanReference;
    public final ScanSide side;
    public final byte[] data;

    public AddPartCall(Context context, CredentialsModel credentialsModel, String scanReference, ScanSide side, byte[] data) {
        super(context, credentialsModel);
        this.scanReference = scanReference;
        this.side = side;
        this.data = data;
    }

    @Override
    public String getUri() {
        // The constant's name() goes into the path, so renaming a ScanSide constant changes the
        // URL. scanReference is inserted as it is, with no encoding.
        return "scans/" + scanReference + "/parts/" + side.name();
    }

    @Override
    public String getContentType() {
        // The image is sent as raw bytes, not JSON. NVCall sets this type only because the body is
        // non-null.
        return "application/octet-stream";
    }

    @Override
    public byte[] getBody() {
        return data;
    }

    @Override
    public String parseResponse(String rawResponse) {
        return rawResponse;
    }
}
