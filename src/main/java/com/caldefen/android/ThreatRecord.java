/*
 * Copies a ThreatRecord2 into a record mapped for Gson, renaming active to status; @SerializedName
 * fixes each JSON key, and a null source leaves remark at 0, status false and the strings null.
 */
package com.caldefen.android;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public final class ThreatRecord {

    public ThreatRecord(ThreatRecord2 source) {
        if (source != null) {
            remark = source.remark;
            status = source.active;
            threatPackage = source.threatPackage;
            threatInfo = source.threatInfo;
            threatName = source.threatName;
            threatClass = source.threatClass;
        }
    }

    @SerializedName("remark")
    public int remark;
    @SerializedName("status")
    public boolean status;
    @SerializedName("threatPackage")
    public String threatPackage;
    @SerializedName("threatInfo")
    public String threatInfo;
    @SerializedName("threatName")
    public String threatName;
    @SerializedName("threatClass")
    public String threatClass;
}
