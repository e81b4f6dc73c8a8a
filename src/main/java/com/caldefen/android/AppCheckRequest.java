/*
 * Carries an app check request whose fields Gson writes under the JSON keys in each
 * SerializedName, nesting a UserSession object under app_info.
 */
package com.caldefen.android;

import com.google.gson.annotations.SerializedName;

public final class AppCheckRequest {

    @SerializedName("ad_hash")
    public String adHash;

    @SerializedName("device_id")
    public String deviceId;

    @SerializedName("app_info")
    public UserSession appInfo;

    @SerializedName("customer_id")
    public String customerId;
}
