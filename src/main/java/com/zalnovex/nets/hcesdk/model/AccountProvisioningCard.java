package com.zalnovex.nets.hcesdk.model;

import java.util.List;

/**
 * A card as provisioning delivers it, with its tokens; the card rows are built from it.
 */
public class AccountProvisioningCard {

    public String cardID;
    public String issuerID;
    public String expiry;
    public String maskedPan;
    public String maskedRealPan;
    /**
     * An int, so an absent value and zero both read as 0; the same holds for ttl.
     */
    public int numTokensPerDownload;
    public String encryptedTLV;
    /**
     * A plain String, unlike the CardState enum in LifecycleManagementResponse, so any value is
     * stored as given.
     */
    public String cardState;
    public int ttl;
    public String cardFaceIndex;
    public String tokenID;
    public String track2DiscretionaryData;
    public String cardResult;
    public String tlvSign;
    /**
     * Null until set. The list is stored and returned as given, not copied, so changes made
     * through either side show in both.
     */
    public List<Token> tokenData;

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

    public String getExpiry() {
        return expiry;
    }

    public void setExpiry(String expiry) {
        this.expiry = expiry;
    }

    public String getMaskedPan() {
        return maskedPan;
    }

    public void setMaskedPan(String maskedPan) {
        this.maskedPan = maskedPan;
    }

    public String getMaskedRealPan() {
        return maskedRealPan;
    }

    public void setMaskedRealPan(String maskedRealPan) {
        this.maskedRealPan = maskedRealPan;
    }

    public int getNumTokensPerDownload() {
        return numTokensPerDownload;
    }

    public void setNumTokensPerDownload(int numTokensPerDownload) {
        this.numTokensPerDownload = numTokensPerDownload;
    }

    public String getEncryptedTLV() {
        return encryptedTLV;
    }

    public void setEncryptedTLV(String encryptedTLV) {
        this.encryptedTLV = encryptedTLV;
    }

    public String getCardState() {
        return cardState;
    }

    public void setCardState(String cardState) {
        this.cardState = cardState;
    }

    public int getTtl() {
        return ttl;
    }

    public void setTtl(int ttl) {
        this.ttl = ttl;
    }

    public String getCardFaceIndex() {
        return cardFaceIndex;
    }

    public void setCardFaceIndex(String cardFaceIndex) {
        this.cardFaceIndex = cardFaceIndex;
    }

    public String getTokenID() {
        return tokenID;
    }

    public void setTokenID(String tokenID) {
        this.tokenID = tokenID;
    }

    public String getTrack2DiscretionaryData() {
        return track2DiscretionaryData;
    }

    public void setTrack2DiscretionaryData(String track2DiscretionaryData) {
        this.track2DiscretionaryData = track2DiscretionaryData;
    }

    public String getCardResult() {
        return cardResult;
    }

    public void setCardResult(String cardResult) {
        this.cardResult = cardResult;
    }

    public String getTlvSign() {
        return tlvSign;
    }

    public void setTlvSign(String tlvSign) {
        this.tlvSign = tlvSign;
    }

    public List<Token> getTokenData() {
        return tokenData;
    }

    public void setTokenData(List<Token> tokenData) {
        this.tokenData = tokenData;
    }
}
