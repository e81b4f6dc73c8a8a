/*
 * Holds the details of one provisioning notification, either parsed by Gson from JSON or built
 * through the ten-argument constructor. The getters are final and read the fields directly. No
 * setters exist, so after construction only direct writes to the public fields change the values.
 */
package com.zalnovex.netspay.model;

import com.google.gson.annotations.SerializedName;

public class NofProvisioningNotifyResponse {
    @SerializedName("issuerId")
    public String issuerId;
    @SerializedName("maskedRealPan")
    public String maskedRealPan;
    @SerializedName("authCode")
    public String authCode;
    @SerializedName("procCode")
    public String procCode;
    /**
     * The Java name tid differs from its JSON key nofTid, and amount below is read from amt. Code
     * that handles the raw JSON must use the annotated keys, not the field names.
     */
    @SerializedName("nofTid")
    public String tid;
    @SerializedName("rrn")
    public String rrn;
    @SerializedName("netsBizDate")
    public String netsBizDate;
    @SerializedName("nofRegDate")
    public String nofRegDate;
    @SerializedName("nofRegTime")
    public String nofRegTime;
    @SerializedName("amt")
    public String amount;

    /**
     * Leaves every field null. Gson uses a no-argument constructor when one is present, creating
     * the instance before it fills the fields by reflection.
     */
    public NofProvisioningNotifyResponse(){

    }

    public final String getAmount() {
        return this.amount;
    }

    public final String getAuthCode() {
        return this.authCode;
    }

    public final String getIssuerId() {
        return this.issuerId;
    }

    public final String getMaskedRealPan() {
        return this.maskedRealPan;
    }

    public final String getNetsBizDate() {
        return this.netsBizDate;
    }

    public final String getNofRegDate() {
        return this.nofRegDate;
    }

    public final String getNofRegTime() {
        return this.nofRegTime;
    }

    public final String getProcCode() {
        return this.procCode;
    }

    public final String getRrn() {
        return this.rrn;
    }

    public final String getTid() {
        return this.tid;
    }

    /**
     * Assigns arguments by position to ten String fields, so swapped arguments compile and go
     * unnoticed. The tid argument is the value carried under the nofTid key.
     */
    public NofProvisioningNotifyResponse(String issuerId, String maskedRealPan, String authCode, String procCode, String tid, String rrn, String netsBizDate, String nofRegDate, String nofRegTime, String amount) {
        this.issuerId = issuerId;
        this.maskedRealPan = maskedRealPan;
        this.authCode = authCode;
        this.procCode = procCode;
        this.tid = tid;
        this.rrn = rrn;
        this.netsBizDate = netsBizDate;
        this.nofRegDate = nofRegDate;
        this.nofRegTime = nofRegTime;
        this.amount = amount;
    }
}
