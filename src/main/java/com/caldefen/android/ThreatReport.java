/*
 * Carries a threat report with two hashes, a device ID, a full-list flag and a nested ThreatList,
 * all marked Expose so Gson keeps them when it skips unexposed fields.
 */
package com.caldefen.android;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class ThreatReport {
    @SerializedName("c_hash")
    @Expose
    public String cHash;

    @SerializedName("p_hash")
    @Expose
    public String pHash;

    @SerializedName("device_id")
    @Expose
    public String deviceId;

    @SerializedName("full_list")
    @Expose
    public int fullList;

    @SerializedName("threat_info")
    @Expose
    public ThreatList threatInfo;

    /**
     * Written as a JSON number, because the field is an int here.
     */
    @SerializedName("customer_id")
    @Expose
    public int customerId;
}
