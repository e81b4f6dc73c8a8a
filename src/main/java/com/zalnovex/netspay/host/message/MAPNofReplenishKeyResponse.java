package com.zalnovex.netspay.host.message;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Answer to a card-on-file key replenishment: the new tokens of the card.
 */
public class MAPNofReplenishKeyResponse {

    @SerializedName("messageType")
    public String messageType;

    @SerializedName("version")
    public String version;

    @SerializedName("respCode")
    public String respCode;

    @SerializedName("error")
    public String error;

    /**
     * The key is nofCardID, not cardID, and there is no issuerID, unlike MAPReplenishKeyResponse.
     */
    @SerializedName("nofCardID")
    public String nofCardID;

    /**
     * The JSON key is tokenId with a lower-case d, while the wallet response uses tokenID. Keys
     * are case-sensitive.
     */
    @SerializedName("tokenId")
    public String tokenId;

    /**
     * Gson builds an ArrayList here. The list is null when the key is absent and empty when it is
     * [].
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

    public String getNofCardID() {
        return nofCardID;
    }

    public void setNofCardID(String nofCardID) {
        this.nofCardID = nofCardID;
    }

    public String getTokenId() {
        return tokenId;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public List<Token> getTokenData() {
        return tokenData;
    }

    public void setTokenData(List<Token> tokenData) {
        this.tokenData = tokenData;
    }
}
