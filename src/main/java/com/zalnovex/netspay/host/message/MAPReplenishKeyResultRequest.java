/*
 * Gson-mapped request reporting the outcome of a key replenishment. It has the same card
 * identifiers as MAPReplenishKeyRequest plus sessionID, statusCode, error and loginID. All fields
 * start null, including messageType and version, so the caller sets each one it needs before
 * serialization. Getters and setters pass straight through to the public fields.
 */
package com.zalnovex.netspay.host.message;

import com.google.gson.annotations.SerializedName;

public class MAPReplenishKeyResultRequest {


    @SerializedName("messageType")
    public String messageType;
    @SerializedName("version")
    public String version;
    @SerializedName("instanceID")
    public String instanceID;
    @SerializedName("uid")
    public String uid;
    @SerializedName("cardID")
    public String cardID;
    @SerializedName("tokenID")
    public String tokenID;
    @SerializedName("sessionID")
    public String sessionID;
    @SerializedName("issuerID")
    public String issuerID;
    /**
     * statusCode is a String, not a number, so whatever text the caller supplies is sent as-is and
     * no numeric range is enforced here.
     */
    @SerializedName("statusCode")
    public String statusCode;
    @SerializedName("error")
    public String error;
    @SerializedName("loginID")
    public String loginID;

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

    public String getInstanceID() {
        return instanceID;
    }

    public void setInstanceID(String instanceID) {
        this.instanceID = instanceID;
    }

    /**
     * These accessors are named getUID and setUID, unlike getUid and setUid in the other request
     * classes, while the JSON key is still "uid".
     */
    public String getUID() {
        return uid;
    }

    public void setUID(String uid) {
        this.uid = uid;
    }

    public String getCardID() {
        return cardID;
    }

    public void setCardID(String cardID) {
        this.cardID = cardID;
    }

    public String getTokenID() {
        return tokenID;
    }

    public void setTokenID(String tokenID) {
        this.tokenID = tokenID;
    }

    public String getSessionID() {
        return sessionID;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    public String getIssuerID() {
        return issuerID;
    }

    public void setIssuerID(String issuerID) {
        this.issuerID = issuerID;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getLoginID() {
        return loginID;
    }

    public void setLoginID(String loginID) {
        this.loginID = loginID;
    }
}
