/*
 * Gson fills the public fields of this provisioning response from JSON by their @SerializedName
 * keys. getAccountProvisioningCard then copies most of them into an AccountProvisioningCard from
 * the hcesdk model. During that copy, the nested tokenData list, read as this package's Token
 * objects, is rewrapped into hcesdk Token objects. Fields absent from the JSON keep their
 * defaults: null for strings, 0 for numTokensPerDownload and ttl, and the initial messageType and
 * version values.
 */
package com.zalnovex.netspay.host.message;

import com.zalnovex.nets.hcesdk.model.AccountProvisioningCard;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class MAPProvisioningResponse {


    /**
     * A messageType or version key in the JSON overwrites these initial values; when the key is
     * absent they stay as set here.
     */
    @SerializedName("messageType")
    public String messageType = "accountProvisionResponse";
    @SerializedName("version")
    public String version = "2.0";
    @SerializedName("respCode")
    public String respCode;
    @SerializedName("error")
    public String error;
    @SerializedName("cardResult")
    public String cardResult;
    @SerializedName("cardState")
    public String cardState;
    @SerializedName("tokenID")
    public String tokenID;
    @SerializedName("cardID")
    public String cardID;
    @SerializedName("issuerID")
    public String issuerID;
    @SerializedName("pan")
    public String pan;
    @SerializedName("cvv2")
    public String cvv2;
    @SerializedName("expiry")
    public String expiry;
    @SerializedName("bin")
    public String bin;
    @SerializedName("cardFaceIndex")
    public String cardFaceIndex;
    @SerializedName("encryptedTLV")
    public String encryptedTLV;
    @SerializedName("maskedRealPAN")
    public String maskedRealPan;
    @SerializedName("maskedPAN")
    public String maskedPan;
    @SerializedName("tlvSign")
    public String tlvSign;
    /**
     * Elements are this package's Token, whose JSON keys are encryptedTLV and tlvSign. A JSON null
     * or a missing key leaves this list null.
     */
    @SerializedName("tokenData")
    public List<Token> tokenData;
    /**
     * These are primitive ints, so a missing JSON key reads back as 0 rather than null, and
     * callers cannot tell an absent value from zero.
     */
    @SerializedName("numTokensPerDownload")
    public int numTokensPerDownload;
    @SerializedName("ttl")
    public int ttl;

    public MAPProvisioningResponse() {
    }

    public String getMessageType() {
        return messageType;
    }

    public String getVersion() {
        return version;
    }

    public String getRespCode() {
        return respCode;
    }

    public String getError() {
        return error;
    }

    public String getCardResult() {
        return cardResult;
    }

    public String getCardState() {
        return cardState;
    }

    public String getTokenID() {
        return tokenID;
    }

    public String getCardID() {
        return cardID;
    }

    public String getIssuerID() {
        return issuerID;
    }

    public String getPan() {
        return pan;
    }

    public String getCvv2() {
        return cvv2;
    }

    public String getExpiry() {
        return expiry;
    }

    public String getCardFaceIndex() {
        return cardFaceIndex;
    }

    public String getEncryptedTLV() {
        return encryptedTLV;
    }

    public String getTlvSign() {
        return tlvSign;
    }

    public List<Token> getTokenData() {
        return tokenData;
    }

    public String getBin() {
        return bin;
    }

    public String getMaskedPan() {
        return maskedPan;
    }

    public String getMaskedRealPan() {
        return maskedRealPan;
    }

    public int getNumTokensPerDownload() {
        return numTokensPerDownload;
    }

    public int getTtl() {
        return ttl;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setRespCode(String respCode) {
        this.respCode = respCode;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setCardResult(String cardResult) {
        this.cardResult = cardResult;
    }

    public void setCardState(String cardState) {
        this.cardState = cardState;
    }

    public void setTokenID(String tokenID) {
        this.tokenID = tokenID;
    }

    public void setCardID(String cardID) {
        this.cardID = cardID;
    }

    public void setIssuerID(String issuerID) {
        this.issuerID = issuerID;
    }

    public void setPan(String pan) {
        this.pan = pan;
    }

    public void setCvv2(String cvv2) {
        this.cvv2 = cvv2;
    }

    public void setExpiry(String expiry) {
        this.expiry = expiry;
    }

    public void setCardFaceIndex(String cardFaceIndex) {
        this.cardFaceIndex = cardFaceIndex;
    }

    public void setEncryptedTLV(String encryptedTLV) {
        this.encryptedTLV = encryptedTLV;
    }

    public void setTlvSign(String tlvSign) {
        this.tlvSign = tlvSign;
    }

    public void setTokenData(List<Token> tokenData) {
        this.tokenData = tokenData;
    }

    public void setBin(String bin) {
        this.bin = bin;
    }

    public void setMaskedPan(String maskedPan) {
        this.maskedPan = maskedPan;
    }

    public void setMaskedRealPan(String maskedRealPan) {
        this.maskedRealPan = maskedRealPan;
    }

    public void setNumTokensPerDownload(int numTokensPerDownload) {
        this.numTokensPerDownload = numTokensPerDownload;
    }

    public void setTtl(int ttl) {
        this.ttl = ttl;
    }

    /**
     * Builds a new AccountProvisioningCard on every call by copying card-level fields one at a
     * time. pan, cvv2, bin, respCode, error, messageType and version are not copied, so code that
     * needs them must read this response directly.
     */
    public AccountProvisioningCard getAccountProvisioningCard() {
        AccountProvisioningCard accountProvisioningCard = new AccountProvisioningCard();
        accountProvisioningCard.setIssuerID(issuerID);
        accountProvisioningCard.setCardID(cardID);
        accountProvisioningCard.setCardResult(cardResult);
        accountProvisioningCard.setCardState(cardState);
        accountProvisioningCard.setTokenID(tokenID);
        accountProvisioningCard.setMaskedPan(maskedPan);
        accountProvisioningCard.setMaskedRealPan(maskedRealPan);
        accountProvisioningCard.setExpiry(expiry);
        accountProvisioningCard.setEncryptedTLV(encryptedTLV);
        accountProvisioningCard.setTlvSign(tlvSign);
        accountProvisioningCard.setNumTokensPerDownload(numTokensPerDownload);
        accountProvisioningCard.setTtl(ttl);
        accountProvisioningCard.setCardFaceIndex(cardFaceIndex);
        // The token list is converted only when it is non-null and non-empty; otherwise
        // setTokenData is never called on the card.
        if (tokenData != null && !tokenData.isEmpty()) {
            // The fully qualified name is needed because the simple name Token already refers to
            // this package's Token class.
            ArrayList<com.zalnovex.nets.hcesdk.model.Token> tokens = new ArrayList<>();
            for (Token token : tokenData) {
                // Each entry gets the response-level cardID, issuerID and tokenID plus its own
                // encryptedTLV and signature. For example, two entries in tokenData yield two
                // model tokens, in list order, that share the same three IDs but carry different
                // TLV data.
                com.zalnovex.nets.hcesdk.model.Token t = new com.zalnovex.nets.hcesdk.model.Token();
                t.setCardID(cardID);
                t.setIssuerID(issuerID);
                t.setTokenID(tokenID);
                t.setEncryptedTLV(token.getEncryptedTLV());
                t.setTlvSigm(token.getTLVSign());
                tokens.add(t);
            }
            accountProvisioningCard.setTokenData(tokens);
        }
        return accountProvisioningCard;
    }
}
