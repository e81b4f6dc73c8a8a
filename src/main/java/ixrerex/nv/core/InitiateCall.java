package ixrerex.nv.core;

import android.content.Context;

import com.ixrerex.nv.data.document.NVDocumentType;
import com.ixrerex.nv.models.InitiateModel;
import com.ixrerex.nv.models.NVSettingsModel;
import com.ixrerex.nv.models.ServerSettingsModel;
import com.ixrerex.persistence.DataAccess;
import com.ixrerex.sdk.models.CredentialsModel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Creates the scan at the backend; stores its reference ({@link InitiateModel}) and the backend's
 * settings ({@link ServerSettingsModel}) and gives the scan reference.
 */
public class InitiateCall extends NVCall<String> {

    public final NVSettingsModel settingsModel;

    public InitiateCall(Context context, CredentialsModel credentialsModel, NVSettingsModel settingsModel) {
        super(context, credentialsModel);
        this.settingsModel = settingsModel;
    }

    @Override
    public String getUri() {
        return "initiate";
    }

    @Override
    public byte[] getBody() throws Exception {
        JSONObject request = new JSONObject();
        request.put("enableVerification", settingsModel.enableVerification);
        request.put("enableIdentityVerification", settingsModel.enableIdentityVerification);
        request.put("country", settingsModel.preselectedCountry);
        JSONArray documentTypes = new JSONArray();
        // Only the constant names are sent, so renaming an NVDocumentType constant changes the
        // request. A null list throws here.
        for (NVDocumentType documentType : settingsModel.preselectedDocumentTypes) {
            documentTypes.put(documentType.name());
        }
        request.put("documentTypes", documentTypes);
        // Without a callbackUrl the key is left out rather than sent empty.
        if (settingsModel.callbackUrl != null) {
            request.put("callbackUrl", settingsModel.callbackUrl);
        }
        return request.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public String parseResponse(String rawResponse) throws Exception {
        JSONObject response = new JSONObject(rawResponse);
        // getString throws when "scanReference" is missing, before anything is stored.
        InitiateModel initiateModel = new InitiateModel(response.getString("scanReference"));
        ServerSettingsModel serverSettingsModel = new ServerSettingsModel();
        // A missing or non-object "settings" is parsed as an empty object, so a settings model is
        // still stored.
        serverSettingsModel.parseResponse(response.optJSONObject("settings") != null ? response.getJSONObject("settings") : new JSONObject());
        DataAccess.update(context, ServerSettingsModel.class, serverSettingsModel);
        // Both models are stored before the reference is returned; later calls take the scan
        // reference as an argument.
        DataAccess.update(context, InitiateModel.class, initiateModel);
        return initiateModel.getScanReference();
    }
}
