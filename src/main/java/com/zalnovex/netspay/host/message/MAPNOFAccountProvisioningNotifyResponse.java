/*
 * Holds a JSON reply that Gson fills using the key named in each @SerializedName and exposes
 * through final getters, which subclasses cannot override. There are no setters, so values come
 * from deserialization or from direct writes to the public fields. Any key missing from the JSON
 * leaves its String field null.
 */
package com.zalnovex.netspay.host.message;

import com.google.gson.annotations.SerializedName;

public class MAPNOFAccountProvisioningNotifyResponse {

    /**
     * The JSON key "nofTid" differs from the field name, so renaming the field is harmless but
     * editing the annotation changes the key that is read.
     */
    @SerializedName("nofTid")
    public String tid;

    @SerializedName("procCode")
    public String procCode;

    @SerializedName("rrn")
    public String rrn;

    @SerializedName("respCode")
    public String respCode;

    @SerializedName("authCode")
    public String authCode;

    /**
     * The amount arrives under "amt" and stays a String, so no numeric parsing or rounding happens
     * here.
     */
    @SerializedName("amt")
    public String amount;

    @SerializedName("nofRegDate")
    public String nofRegDate;

    @SerializedName("nofRegTime")
    public String nofRegTime;

    @SerializedName("netsBizDate")
    public String netsBizDate;

    @SerializedName("error")
    public String error;

    @SerializedName("messageType")
    public String messageType;

    @SerializedName("version")
    public String version;


    public final String getTid() {
        return tid;
    }

    public final String getProcCode() {
        return procCode;
    }

    public final String getRrn() {
        return rrn;
    }

    public final String getRespCode() {
        return respCode;
    }

    public final String getAuthCode() {
        return authCode;
    }

    public final String getAmount() {
        return amount;
    }

    public final String getNofRegDate() {
        return nofRegDate;
    }

    public final String getNofRegTime() {
        return nofRegTime;
    }

    public final String getNetsBizDate() {
        return netsBizDate;
    }

    public final String getError() {
        return error;
    }

    public final String getMessageType() {
        return messageType;
    }

    public final String getVersion() {
        return version;
    }
}
