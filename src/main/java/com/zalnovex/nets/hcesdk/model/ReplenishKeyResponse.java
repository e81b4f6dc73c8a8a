package com.zalnovex.nets.hcesdk.model;

import java.util.List;

/**
 * Answer to a replenish-key request, with the new tokens.
 */
public class ReplenishKeyResponse {

    public String respCode;
    public String error;
    public String issuerID;
    public String cardID;
    public String tokenID;
    /**
     * tokenData stays null until set, so callers must tell a null list from an empty one.
     */
    public List<Token> tokenData;

    /**
     * respCode and error are passed on as received; nothing here decides success.
     */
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

    public String getIssuerID() {
        return issuerID;
    }

    public void setIssuerID(String issuerID) {
        this.issuerID = issuerID;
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

    public List<Token> getTokenData() {
        return tokenData;
    }

    public void setTokenData(List<Token> tokenData) {
        this.tokenData = tokenData;
    }
}
