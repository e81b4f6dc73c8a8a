package com.zalnovex.nets.hcesdk.model;

/**
 * A token of a card as the SDK keeps it: its ids and the encrypted TLV with its signature.
 */
public class Token {

    /**
     * equals is not overridden, so two tokens with the same ids are still different objects.
     */
    public String issuerID;
    public String cardID;
    public String tokenID;
    /**
     * encryptedTLV and tlvSign are kept as given; no decryption or signature check happens here.
     */
    public String encryptedTLV;
    public String tlvSign;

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

    public String getEncryptedTLV() {
        return encryptedTLV;
    }

    public void setEncryptedTLV(String encryptedTLV) {
        this.encryptedTLV = encryptedTLV;
    }

    public String getTlvSign() {
        return tlvSign;
    }

    public void setTlvSigm(String tlvSign) {
        this.tlvSign = tlvSign;
    }
}
