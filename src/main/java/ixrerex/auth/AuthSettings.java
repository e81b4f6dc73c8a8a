/*
 * Holds authentication settings parsed from a server JSON response and exposes them through the
 * Zoom and consent provider interfaces. The getters return defaults until parseResponse fills the
 * transaction reference, the Zoom block, the consent block and stateForIp. configured becomes true
 * only when the required top-level fields parse. The Zoom and consent blocks fail independently: a
 * bad value in either resets only that block and leaves configured unaffected.
 */
package ixrerex.auth;

import android.util.Base64;

import com.ixrerex.commons.PersistWith;
import com.ixrerex.commons.log.Log;
import com.ixrerex.core.mvp.model.StaticModel;
import com.ixrerex.sdk.provider.ConsentProvider;
import com.ixrerex.sdk.provider.ZoomProvider;

import org.json.JSONException;
import org.json.JSONObject;

@PersistWith("AuthSettingsModel")
public class AuthSettings implements StaticModel, ZoomProvider, ConsentProvider {

    public String stateForIp, zoomKey, zoomToken, transactionReference;
    public byte[] zoomPublicKey;
    public int zoomMaxAttempts;
    public boolean zoomAnalytics, configured = false;
    public String consentStates[], consentUrl;

    /**
     * authenticationTransactionReference and vendorConfiguration are required; malformed JSON or a
     * missing required key logs a warning and leaves configured false, while fields assigned
     * before the failure keep their values.
     */
    public void parseResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            transactionReference = json.getString("authenticationTransactionReference");
            JSONObject config = json.getJSONObject("vendorConfiguration");
            // Zoom settings are optional; any invalid or missing value clears all of them
            try {
                // authMaxAttempts defaults to 3 when absent; get() below throws JSONException for
                // a missing key, which the inner catch treats like a type mismatch.
                zoomMaxAttempts = config.optInt("authMaxAttempts", 3);
                Object zEnc = config.get("zoomEncryption");
                if (zEnc instanceof String) {
                    // Base64.decode throws IllegalArgumentException on bad input, which also
                    // reaches the inner catch and clears the Zoom settings.
                    zoomPublicKey = Base64.decode((String) zEnc, Base64.DEFAULT);
                } else {
                    throw new Exception("zoomEncryption is not a String");
                }
                Object zKey = config.get("zoomKey");
                if (zKey instanceof String) {
                    // zoomKey is decoded from Base64 to text with the platform default charset,
                    // while zoomToken below is used as sent.
                    zoomKey = new String(Base64.decode((String) zKey, Base64.DEFAULT));
                } else {
                    throw new Exception("zoomKey is not a String");
                }
                Object zToken = config.get("zoomToken");
                if (zToken instanceof String) {
                    zoomToken = (String) zToken;
                } else {
                    throw new Exception("zoomToken is not a String");
                }
                zoomAnalytics = config.optBoolean("zoomAnalytics");

                // Empty values count as missing, so after this block key, token and public key are
                // either all set or all null, which hasZoomConfig relies on.
                if (zoomPublicKey.length == 0 || zoomKey.isEmpty() || zoomToken.isEmpty()) {
                    throw new Exception("zoomPublicKey, zoomKey or zoomToken is empty but required");
                }
            } catch (Exception e) {
                zoomPublicKey = null;
                zoomMaxAttempts = 0;
                zoomKey = null;
                zoomToken = null;
                zoomAnalytics = false;
            }
            try {
                // consentRequired is comma-separated, e.g. "A,B" becomes {"A","B"}; if either key
                // is missing, both consent fields are cleared.
                consentStates = config.getString("consentRequired").split(",");
                consentUrl = config.getString("consentURL");
            } catch (Exception e) {
                consentStates = null;
                consentUrl = null;
            }
            // optString gives an empty string, not null, when stateForIp is absent.
            stateForIp = json.optString("stateForIp");
            configured = true;
        } catch (JSONException e) {
            Log.w("JSONException ", e);
            configured = false;
        }
    }

    public boolean isZoomAnalytics() {
        return zoomAnalytics;
    }

    public boolean isConfigured() {
        return configured;
    }

    @Override
    public String[] getConsentStates() {
        return consentStates;
    }

    @Override
    public String getConsentUrl() {
        return consentUrl;
    }

    @Override
    public String getStateForIp() {
        return stateForIp;
    }

    @Override
    public String getZoomKey() {
        return zoomKey;
    }

    @Override
    public int getZoomMaxAttempts() {
        return zoomMaxAttempts;
    }

    @Override
    public byte[] getZoomPublicKey() {
        return zoomPublicKey;
    }

    @Override
    public String getZoomToken() {
        return zoomToken;
    }

    @Override
    public boolean hasZoomConfig() {
        return zoomToken != null && zoomKey != null && zoomPublicKey != null;
    }

    @Override
    public boolean isConsentRequired() {
        return consentStates != null && consentStates.length != 0;
    }

    public String getTransactionReference() {
        return transactionReference;
    }
}
