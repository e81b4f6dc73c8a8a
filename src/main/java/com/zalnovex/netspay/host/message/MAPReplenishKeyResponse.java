package com.zalnovex.netspay.host.message;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Answer to a wallet key replenishment: the new tokens of the card.
 */
public class MAPReplenishKeyResponse {

    @SerializedName("messageType")
    public String messageType;

    @SerializedName("version")
    public String version;

    /**
     * There is no isSuccessful helper here, so compare respCode before reading tokenData.
     */
    @SerializedName("respCode")
    public String respCode;

    @SerializedName("error")
    public String error;

    @SerializedName("issuerID")
    public String issuerID;

    @SerializedName("cardID")
    public String cardID;

    /**
     * The key uses an upper-case D here, unlike tokenId in MAPNofReplenishKeyResponse, and keys
     * must match the host exactly.
     */
    @SerializedName("tokenID")
    public String tokenID;

    /**
     * tokenData is null when the key is absent, so check it before iterating.
     */
    @SerializedName("tokenData")
    public List<Token> tokenData;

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
