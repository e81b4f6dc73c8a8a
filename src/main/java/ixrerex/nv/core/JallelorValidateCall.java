package ixrerex.nv.core;

import android.content.Context;

import com.ixrerex.nv.models.JallelorTokenModel;
import com.ixrerex.nv.models.JallelorValidateModel;
import com.ixrerex.persistence.DataAccess;
import com.ixrerex.sdk.models.CredentialsModel;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Asks the backend for the outcome of the JalleLor session of the scan's current token.
 */
public class JallelorValidateCall extends NVCall<JallelorValidateModel> {

    public final String scanReference;

    public JallelorValidateCall(Context context, CredentialsModel credentialsModel, String scanReference) {
        super(context, credentialsModel);
        this.scanReference = scanReference;
    }

    @Override
    public String getUri() {
        return "scans/" + scanReference + "/jallelor/validate";
    }

    @Override
    public byte[] getBody() throws Exception {
        // This reads the token stored by JallelorTokenCall. With none stored, an empty string is
        // sent rather than failing here.
        JallelorTokenModel tokenModel = DataAccess.load(context, JallelorTokenModel.class);
        JSONObject request = new JSONObject();
        request.put("token", tokenModel == null ? "" : tokenModel.getToken());
        return request.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public JallelorValidateModel parseResponse(String rawResponse) throws Exception {
        // This throws on a body that is not a JSON object, before anything is stored.
        JSONObject response = new JSONObject(rawResponse);
        // Missing keys fall back to not passed, no image and no reason. The result is stored
        // before it is returned.
        JallelorValidateModel validateModel = new JallelorValidateModel(response.optBoolean("passed", false),
                response.optString("imageBase64", ""), response.optString("failureReason", ""));
        DataAccess.update(context, JallelorValidateModel.class, validateModel);
        return validateModel;
    }
}
