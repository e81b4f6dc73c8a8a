/*
 * Holds the fields of an account verification request in a plain mutable object that Gson turns
 * into JSON. Each field's JSON key comes from its annotation, not its Java name. messageType and
 * version start with fixed values and have no setters. A caller creates an instance, fills the
 * other fields through setters or by direct assignment, and then serializes it.
 */
package com.zalnovex.netspay.host.message;

import com.google.gson.annotations.SerializedName;

public class MAPAccountVerifyRequest {

    /**
     * These are instance fields, not constants, so Gson writes them into the JSON; because they
     * are public, a caller can still overwrite them directly.
     */
    @SerializedName("messageType")
    public String messageType = "accountVerifyRequest";
    @SerializedName("version")
    public String version = "2.0";
    @SerializedName("uid")
    public String uid;
    @SerializedName("panSequence")
    public String panSequence;
    @SerializedName("panExpiry")
    public String panExpiry;
    @SerializedName("fundingPAN")
    public String fundingPAN;
    /**
     * The JSON key ends in "ID" while the Java field and its accessors use "Id". Only the
     * annotation decides the key, so renaming the field leaves the wire format unchanged.
     */
    @SerializedName("issuerID")
    public String issuerId;
    @SerializedName("otp")
    public String otp;
    @SerializedName("encryptedDEK")
    public String encryptedDek;
    @SerializedName("keySessionId")
    public String keySessionId;
    @SerializedName("mapPubKeyId")
    public String mapPubKeyId;
    @SerializedName("cardID")
    public String cardId;
    @SerializedName("kcv")
    public String kcv;

    public String getCardId() {
        return cardId;
    }

    public String getEncryptedDek() {
        return encryptedDek;
    }

    public String getFundingPAN() {
        return fundingPAN;
    }

    public String getIssuerId() {
        return issuerId;
    }

    public String getKcv() {
        return kcv;
    }

    /**
     * The accessor pair is spelled KeySessionID although the field is keySessionId, so anything
     * that derives property names from accessors sees a name different from the field's.
     */
    public String getKeySessionID() {
        return keySessionId;
    }

    public String getMapPubKeyId() {
        return mapPubKeyId;
    }

    public String getMessageType() {
        return messageType;
    }

    public String getOtp() {
        return otp;
    }

    public String getPanExpiry() {
        return panExpiry;
    }

    public String getPanSequence() {
        return panSequence;
    }

    public String getUid() {
        return uid;
    }

    public String getVersion() {
        return version;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public void setEncryptedDek(String encryptedDek) {
        this.encryptedDek = encryptedDek;
    }

    public void setFundingPAN(String fundingPAN) {
        this.fundingPAN = fundingPAN;
    }

    public void setIssuerId(String issuerId) {
        this.issuerId = issuerId;
    }

    public void setKcv(String kcv) {
        this.kcv = kcv;
    }

    public void setKeySessionID(String keySessionId) {
        this.keySessionId = keySessionId;
    }

    public void setMapPubKeyId(String mapPubKeyId) {
        this.mapPubKeyId = mapPubKeyId;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public void setPanExpiry(String panExpiry) {
        this.panExpiry = panExpiry;
    }

    public void setPanSequence(String panSequence) {
        this.panSequence = panSequence;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
