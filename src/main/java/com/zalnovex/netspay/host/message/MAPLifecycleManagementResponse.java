/*
 * Holds a lifecycle management reply decoded by Gson: a response code and error alongside the card
 * ID, token ID and card state the host returns. All fields are plain strings left null when their
 * keys are missing. The class neither interprets respCode nor validates cardState, so callers
 * compare these values themselves.
 */
package com.zalnovex.netspay.host.message;

import com.google.gson.annotations.SerializedName;

public class MAPLifecycleManagementResponse {
    @SerializedName("messageType")
    public String messageType;
    @SerializedName("version")
    public String version;
    @SerializedName("respCode")
    public String respCode;
    @SerializedName("error")
    public String error;

    @SerializedName("cardID")
    public String cardID;
    @SerializedName("tokenID")
    public String tokenID;
    /**
     * Stored as text exactly as received. No set of allowed states is enforced here, so any string
     * the host sends, or null, reaches callers.
     */
    @SerializedName("cardState")
    public String cardState;


    public String getCardID() {
        return cardID;
    }

    public String getCardState() {
        return cardState;
    }

    public String getError() {
        return error;
    }

    public String getMessageType() {
        return messageType;
    }

    public String getRespCode() {
        return respCode;
    }

    public String getTokenID() {
        return tokenID;
    }

    public String getVersion() {
        return version;
    }

    public void setCardID(String cardID) {
        this.cardID = cardID;
    }

    public void setCardState(String cardState) {
        this.cardState = cardState;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public void setRespCode(String respCode) {
        this.respCode = respCode;
    }

    public void setTokenID(String tokenID) {
        this.tokenID = tokenID;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
