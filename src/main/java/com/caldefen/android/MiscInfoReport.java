/*
 * Pairs a misc_info string with device and customer IDs for Gson to write under the listed JSON
 * keys.
 */
package com.caldefen.android;

import com.google.gson.annotations.SerializedName;

public final class MiscInfoReport {
    @SerializedName("misc_info")
    public String miscInfo;

    @SerializedName("device_id")
    public String deviceId;

    @SerializedName("customer_id")
    public String customerId;
}
