package com.zalnovex.nets.hcesdk.model;

/**
 * A card lifecycle action asked for by the host or the user.
 */
public class LifecycleManagementRequest {

    public String cardID;
    public String issuerID;
    public String tokenID;
    /**
     * As an enum it limits the action to resume, suspend or delete. The other fields are plain
     * strings and are not checked.
     */
    public CardAction action;
    public String loginID;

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

    public CardAction getAction() {
        return action;
    }

    public void setAction(CardAction action) {
        this.action = action;
    }

    public String getLoginID() {
        return loginID;
    }

    public void setLoginID(String loginID) {
        this.loginID = loginID;
    }
}
