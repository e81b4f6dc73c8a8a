package com.zalnovex.netspay.host.message;

import com.google.gson.annotations.SerializedName;

/**
 * A card state change reported to the host.
 */
public class MAPLifecycleUpdateRequest {

    /**
     * messageType and version are set by the caller; no default is filled in here.
     */
    @SerializedName("messageType")
    public String messageType;

    @SerializedName("version")
    public String version;

    @SerializedName("uid")
    public String uid;

    @SerializedName("cardID")
    public String cardID;

    /**
     * This request carries issuerID, which the lifecycle management request lacks.
     */
    @SerializedName("issuerID")
    public String issuerID;

    /**
     * cardState is a string, not the TokenStatus enum, so any text may be sent.
     */
    @SerializedName("cardState")
    public String cardState;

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

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getCardID() {
        return cardID;
    }

    public void setCardID(String cardID) {
        this.cardID = cardID;
    }

    public String getIssuerID() {
        return issuerID;
    }

    public void setIssuerID(String issuerID) {
        this.issuerID = issuerID;
    }

    public String getCardState() {
        return cardState;
    }

    public void setCardState(String cardState) {
        this.cardState = cardState;
    }
}
