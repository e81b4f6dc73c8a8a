/*
 * Models the JSON reply for de-registration, with messageType and version preset from constants.
 * Unlike the other replies here, it also has setters for respCode and error, so it can be filled
 * in code as well as by Gson.
 */
package com.zalnovex.netspay.host.message;

import com.google.gson.annotations.SerializedName;

public class MAPNOFDeRegistrationResponse {
    public static final String MESSAGE_TYPE = "nofDeRegistrationResponse";
    /**
     * The reply's version defaults to "2.0", while the matching request uses "1.0". If Gson reads
     * JSON without a version key, this default remains.
     */
    public static final String VERSION = "2.0";
    @SerializedName("messageType")
    public String messageType = MESSAGE_TYPE;

    @SerializedName("respCode")
    public String respCode;

    @SerializedName("error")
    public String error;

    @SerializedName("version")
    public String version = VERSION;

    public final String getMessageType() {
        return messageType;
    }

    public String getRespCode() {
        return respCode;
    }

    public String getError() {
        return error;
    }

    public final String getVersion() {
        return version;
    }

    public void setRespCode(String respCode) {
        this.respCode = respCode;
    }

    public void setError(String error) {
        this.error = error;
    }
}
