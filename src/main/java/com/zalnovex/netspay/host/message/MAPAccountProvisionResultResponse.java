package com.zalnovex.netspay.host.message;

import com.google.gson.annotations.SerializedName;

/**
 * Answer to an account provisioning result.
 */
public class MAPAccountProvisionResultResponse {

    /**
     * Gson leaves absent keys null, so any field may be null after parsing.
     */
    @SerializedName("messageType")
    public String messageType;

    @SerializedName("version")
    public String version;

    /**
     * respCode is a string, so compare it with equals, as MAPRegisterResponse.isSuccessful does
     * with "00".
     */
    @SerializedName("respCode")
    public String respCode;

    @SerializedName("error")
    public String error;

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getRespCode() {
        return respCode;
    }

    public void setRespCode(String respCode) {
        this.respCode = respCode;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
