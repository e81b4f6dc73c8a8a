package com.brirevio.dataeyesdk;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * An offer as the server describes it.
 */
class OfferData {

    private final JSONObject json;
    private final List<DataEyeAPI.OfferedAppInfo> apps = new ArrayList<>();

    /**
     * The apps are parsed once, here. Every other field is read from the JSON on each call. A
     * missing "apps" gives an empty list.
     */
    OfferData(JSONObject json) {
        this.json = json;
        JSONArray list = json.optJSONArray("apps");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject a = list.optJSONObject(i);
            DataEyeAPI.OfferedAppInfo app = new DataEyeAPI.OfferedAppInfo();
            // Missing string fields read as null; missing numbers read as 0.
            app.id = a.optString("id", null);
            app.name = a.optString("name", null);
            app.packageName = a.optString("packageName", null);
            app.baseUrl = a.optString("baseUrl", null);
            app.allowedUrl = a.optString("allowedUrl", null);
            app.iconLink = a.optString("iconLink", null);
            app.marketLink = a.optString("marketLink", null);
            app.minVersionRequired = a.optInt("minVersionRequired");
            app.description = a.optString("description", null);
            app.flags = a.optInt("flags");
            app.priority = a.optInt("priority");
            apps.add(app);
        }
    }

    /**
     * Missing numeric fields read as 0; missing string fields read as null.
     */
    int getType() { return json.optInt("type"); }
    String getCategory() { return json.optString("category", null); }
    String getName() { return json.optString("name", null); }
    String getId() { return json.optString("id", null); }
    String getIcon() { return json.optString("icon", null); }
    String getPrice() { return json.optString("price", null); }
    String getDescription() { return json.optString("description", null); }
    String getExtra() { return json.optString("extra", null); }
    long getDataLimit() { return json.optLong("dataLimit"); }
    long getTimeLimit() { return json.optLong("timeLimit"); }
    long getExpiry() { return json.optLong("expiry"); }
    long getStart() { return json.optLong("start"); }
    long getRolloverTime() { return json.optLong("rolloverTime"); }
    /**
     * Returns the internal list itself, so changes made by a caller show up in this offer.
     */
    List<DataEyeAPI.OfferedAppInfo> getApps() { return apps; }
    int getMaxPurchase() { return json.optInt("maxPurchase"); }
    int getMaxSelectable() { return json.optInt("maxSelectable"); }
    int getPriority() { return json.optInt("priority"); }
    int getState() { return json.optInt("state"); }
}
