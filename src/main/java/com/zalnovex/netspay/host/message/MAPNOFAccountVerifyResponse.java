package com.zalnovex.netspay.host.message;

import com.google.gson.annotations.SerializedName;

/**
 * Reply to the verify request; every field stays null when the host leaves it out, so respCode
 * must be checked for null before comparing.
 */
public class MAPNOFAccountVerifyResponse {
    @SerializedName("respCode")
    public String respCode;

    @SerializedName("messageType")
    public String messageType;

    @SerializedName("error")
    public String error;

    @SerializedName("version")
    public String version;


    public final String getRespCode() {
        return respCode;
    }

    public final String getMessageType() {
        return messageType;
    }

    public final String getError() {
        return error;
    }

    public final String getVersion() {
        return version;
    }
}
