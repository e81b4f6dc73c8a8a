package ixrerex.nv.core;

import android.content.Context;
import android.util.Base64;

import com.ixrerex.nv.liveness.extraction.LivenessDataModel;
import com.ixrerex.sdk.models.CredentialsModel;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Uploads the outcome of the face liveness step of the scan.
 */
public class LivenessCall extends NVCall<String> {

    public final String scanReference;
    public final LivenessDataModel livenessDataModel;

    public LivenessCall(Context context, CredentialsModel credentialsModel, String scanReference, LivenessDataModel livenessDataModel) {
        super(context, credentialsModel);
        this.scanReference = scanReference;
        this.livenessDataModel = livenessDataModel;
    }

    @Override
    public String getUri() {
        return "scans/" + scanReference + "/liveness";
    }

    @Override
    public byte[] getBody() throws Exception {
        JSONObject request = new JSONObject();
        // Sends the type's constant name, so renaming a constant changes the request.
        request.put("type", livenessDataModel.getType().name());
        request.put("passed", livenessDataModel.isPassed());
        // sessionId and faceMap are left out when null, not sent as empty values.
        if (livenessDataModel.getSessionId() != null) {
            request.put("sessionId", livenessDataModel.getSessionId());
        }
        if (livenessDataModel.getFaceMap() != null) {
            // NO_WRAP keeps the Base64 free of line breaks inside the JSON string.
            request.put("faceMap", Base64.encodeToString(livenessDataModel.getFaceMap(), Base64.NO_WRAP));
        }
        // Only the number of frames is sent, not their content; a null array counts as 0.
        request.put("frames", livenessDataModel.getFrames() == null ? 0 : livenessDataModel.getFrames().length);
        return request.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public String parseResponse(String rawResponse) {
        return rawResponse;
    }
}
