package com.zalnovex.netspay.notification;

import com.quamera.nofsdk.util.NotificationHandler;

/**
 * Data carried by an update-card push.
 */
public class UpdateCardNotification extends NotificationHandler {

    /**
     * These are the same five fields ReplenishKeyNotification holds, in a separate type with no
     * shared parent field.
     */
    public String messageType;
    public String version;
    public String cardID;
    public String issuerID;
    public String tokenID;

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

    public String getTokenID() {
        return tokenID;
    }

    public void setTokenID(String tokenID) {
        this.tokenID = tokenID;
    }
}
