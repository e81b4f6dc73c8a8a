/*
 * Groups three hash strings with device and customer IDs, each written by Gson under the JSON key
 * in its SerializedName.
 */
package com.caldefen.android;

import com.google.gson.annotations.SerializedName;

public final class SyncData {
    @SerializedName("td_hash")
    public String tdHash;

    @SerializedName("ad_hash")
    public String adHash;

    @SerializedName("dd_hash")
    public String ddHash;

    @SerializedName("device_id")
    public String deviceId;

    @SerializedName("customer_id")
    public String customerId;
}
