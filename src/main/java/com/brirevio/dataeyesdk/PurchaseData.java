package com.brirevio.dataeyesdk;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A purchase as the server describes it.
 */
class PurchaseData {

    private final JSONObject json;

    PurchaseData(JSONObject json) {
        this.json = json;
    }

    String getOfferId() { return json.optString("offerId", null); }
    String getId() { return json.optString("id", null); }
    long getPurchaseTime() { return json.optLong("purchaseTime"); }
    long getExpiryTime() { return json.optLong("expiryTime"); }
    long getDataLimit() { return json.optLong("dataLimit"); }
    long getDataUsed() { return json.optLong("dataUsed"); }
    String getResponseCode() { return json.optString("responseCode", null); }
    String getResponseMsg() { return json.optString("responseMsg", null); }

    /**
     * Expired once its expiry time has passed on the server's clock.
     */
    boolean isExpired() {
        // An expiry of 0, or a missing one, means it never expires. The comparison uses the
        // server-corrected clock, not the device clock; equality already counts as expired.
        return getExpiryTime() > 0 && getExpiryTime() <= SdkState.getNtpTime();
    }

    String[] getSelectedApps() {
        JSONArray apps = json.optJSONArray("selectedApps");
        // A missing array gives an empty result, not null.
        String[] result = new String[apps == null ? 0 : apps.length()];
        for (int i = 0; i < result.length; i++) result[i] = apps.optString(i);
        return result;
    }
}
