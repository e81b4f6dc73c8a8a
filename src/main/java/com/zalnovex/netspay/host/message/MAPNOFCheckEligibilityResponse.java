/*
 * Receives a JSON reply, filled by Gson by annotated key, that carries a key session id, a card id
 * and card details alongside the result code and error. Every getter is final, and there are no
 * setters. Absent keys leave their fields null.
 */
package com.zalnovex.netspay.host.message;

import com.google.gson.annotations.SerializedName;

public class MAPNOFCheckEligibilityResponse {
    @SerializedName("keySessionId")
    public String keySessionID;

    @SerializedName("messageType")
    public String messageType;

    @SerializedName("version")
    public String version;

    @SerializedName("respCode")
    public String respCode;

    @SerializedName("error")
    public String error;

    @SerializedName("nofCardID")
    public String nofCardID;

    /**
     * The keys "pan", "panExpiry" and "panSequence" land in the fpan-prefixed fields, so the
     * getters are named for the fields and not for the JSON keys.
     */
    @SerializedName("pan")
    public String fpan;

    @SerializedName("panExpiry")
    public String fpanExp;

    @SerializedName("panSequence")
    public String fpanSeq;


    public final String getKeySessionID() {
        return keySessionID;
    }

    public final String getMessageType() {
        return messageType;
    }

    public final String getVersion() {
        return version;
    }

    public final String getError() {
        return error;
    }

    public final String getRespCode() {
        return respCode;
    }

    public final String getNofCardID() {
        return nofCardID;
    }

    public final String getFpan() {
        return fpan;
    }

    public final String getFpanExp() {
        return fpanExp;
    }

    public final String getFpanSeq() {
        return fpanSeq;
    }
}
