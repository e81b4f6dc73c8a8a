/*
 * Adds six string fields, each with one getter and one setter, to the NotificationHandler base
 * class. Nothing here validates or interprets the values.
 */
package com.zalnovex.netspay.notification;

import com.quamera.nofsdk.util.NotificationHandler;

public class LifeCycleNotification extends NotificationHandler {

    public String action;
    public String cardID;
    public String issuerID;
    /**
     * The explicit null equals the default Java gives the other fields, so every field starts
     * empty until a setter or direct write fills it.
     */
    public String messageType = null;
    public String version;
    public String tokenID;

    public String getAction() {
        return action;
    }

    public String getCardID() {
        return cardID;
    }

    public String getIssuerID() {
        return issuerID;
    }

    public String getMessageType() { return messageType; }

    public String getTokenID() { return tokenID; }

    public String getVersion() {
        return version;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setCardID(String cardID) {
        this.cardID = cardID;
    }

    public void setIssuerID(String issuerID) {
        this.issuerID = issuerID;
    }

    public void setMessageType(String messageType) { this.messageType = messageType; }

    public void setTokenID(String tokenID) { this.tokenID = tokenID; }

    public void setVersion(String version) {
        this.version = version;
    }
}
