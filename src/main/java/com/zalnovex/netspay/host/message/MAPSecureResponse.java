package com.zalnovex.netspay.host.message;

import com.google.gson.annotations.SerializedName;

/**
 * Envelope of a secure answer: the JWE payload and the host's code for the session.
 */
public class MAPSecureResponse {

    @SerializedName("respCode")
    public String respCode;

    @SerializedName("error")
    public String error;

    @SerializedName("payload")
    public String payload;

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

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    /**
     * "A1": the host no longer knows the session (expired); "A2": the session is invalid; "A3": the
     * message failed the host's MAC check. Each calls for a new application login.
     */
    public boolean isAppLoginExpired() {
        // The literal is the receiver, so a null respCode gives false instead of throwing; "a1"
        // matches as well as "A1".
        return "A1".equalsIgnoreCase(respCode);
    }

    public boolean isAppLoginInvalid() {
        return "A2".equalsIgnoreCase(respCode);
    }

    public boolean isMACError() {
        return "A3".equalsIgnoreCase(respCode);
    }

    @Override
    public String toString() {
        // The payload is left out, so printing or logging this object never shows the encrypted
        // body.
        return "MAPSecureResponse{respCode='" + respCode + "', error='" + error + "'}";
    }
}
