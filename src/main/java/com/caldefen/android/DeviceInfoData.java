/*
 * Holds a customer ID, a hash string and a nested DeviceInfo2 object, each written by Gson under
 * the JSON key in its SerializedName.
 */
package com.caldefen.android;

import com.google.gson.annotations.SerializedName;

public final class DeviceInfoData {
    @SerializedName("customer_id")
    public String customerId;

    @SerializedName("dd_hash")
    public String ddHash;

    @SerializedName("device_info")
    public DeviceInfo2 deviceInfo;
}
