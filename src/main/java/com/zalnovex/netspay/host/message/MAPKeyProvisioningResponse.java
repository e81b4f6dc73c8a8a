/*
 * Receives the key provisioning reply from JSON through Gson. It exposes a public key, an
 * exponent, a server random value and a key session ID, all as strings. The fields ending in _H
 * are read and written through accessors whose names drop that suffix. Nothing in the class
 * decodes, validates or checks respCode.
 */
package com.zalnovex.netspay.host.message;

import com.google.gson.annotations.SerializedName;

public class MAPKeyProvisioningResponse {
    @SerializedName("messageType")
    public String messageType;
    @SerializedName("version")
    public String version;
    /**
     * Kept as raw text. Unlike the login response, this class has no helper to classify the code,
     * so callers compare it themselves.
     */
    @SerializedName("respCode")
    public String respCode;


    @SerializedName("error")
    public String error;
    /**
     * The field name, its getter getPublicKey and the JSON key all differ. Only the annotation
     * decides which JSON value lands here.
     */
    @SerializedName("netsPubKeyProvisioning")
    public String publicKey_H;
    @SerializedName("exponent")
    public String exponent_H;
    @SerializedName("serverRandomNum")
    public String serverRandom_H;
    @SerializedName("keySessionId")
    public String keySessionID;

    public String getError() {
        return error;
    }

    public String getExponent() {
        return exponent_H;
    }

    public String getKeySessionID() {
        return keySessionID;
    }

    public String getMessageType() {
        return messageType;
    }

    public String getPublicKey() {
        return publicKey_H;
    }

    public String getRespCode() {
        return respCode;
    }

    public String getServerRandom() {
        return serverRandom_H;
    }

    public String getVersion() {
        return version;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setExponent(String exponent) {
        this.exponent_H = exponent;
    }

    public void setKeySessionID(String keySessionID) {
        this.keySessionID = keySessionID;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey_H = publicKey;
    }

    public void setRespCode(String respCode) {
        this.respCode = respCode;
    }

    public void setServerRandom(String serverRandom) {
        this.serverRandom_H = serverRandom;
    }

    public void setVersion(String version) {
        this.version = version;
    }

}
