package com.zalnovex.netspay.host.message;

import com.google.gson.annotations.SerializedName;

/**
 * A card lifecycle action sent to the host.
 */
public class MAPLifecycleManagementRequest {

    /**
     * Gson by default leaves null fields out of the JSON, so unset fields are omitted rather than
     * sent as null.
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
     * Both cardID and tokenID are sent, and the class requires neither.
     */
    @SerializedName("tokenID")
    public String tokenID;

    /**
     * action is free text; the class does not limit which values go out.
     */
    @SerializedName("action")
    public String action;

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

    public String getTokenID() {
        return tokenID;
    }

    public void setTokenID(String tokenID) {
        this.tokenID = tokenID;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
