/*
 * Converts a ThreatRecord2 into the JSON shape that Gson writes for one threat.
 */
package com.caldefen.android;

import com.google.gson.annotations.SerializedName;

public final class ThreatEntry {

    @SerializedName("active")
    public int active;

    @SerializedName("info")
    public String info;

    @SerializedName("name")
    public String name;

    @SerializedName("threat_type_id")
    public String threatTypeId;

    /**
     * A null record leaves active at 0 and the strings null; otherwise the boolean flag becomes 1
     * or 0, and the record's class is written as threat_type_id.
     */
    public ThreatEntry(ThreatRecord2 record) {
        if (record != null) {
            this.active = record.active ? 1 : 0;
            this.info = record.threatInfo;
            this.name = record.threatName;
            this.threatTypeId = record.threatClass;
        }
    }
}
