/*
 * Gson-mapped response to a card update. It carries the message header, card and issuer
 * identifiers, a response code with optional error text, and an encryptedTLV payload. All fields
 * start null, so any key missing from the JSON reads back as null, including encryptedTLV.
 */
package com.zalnovex.netspay.host.message;

import com.google.gson.annotations.SerializedName;

public class MAPUpdateCardResponse {


    @SerializedName("messageType")
    public String messageType;

    @SerializedName("version")
    public String version;

    @SerializedName("cardID")
    public String cardID;

    @SerializedName("issuerID")
    public String issuerID;

    @SerializedName("respCode")
    public String respCode;

    @SerializedName("error")
    public String error;

    /**
     * This is a single encrypted TLV string with no signature field, unlike Token and
     * MAPTokenData, which pair encryptedTLV with tlvSign.
     */
    @SerializedName("encryptedTLV")
    public String encryptedTLV;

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

    public String getEncryptedTLV() {
        return encryptedTLV;
    }

    public void setEncryptedTLV(String encryptedTLV) {
        this.encryptedTLV = encryptedTLV;
    }
}
