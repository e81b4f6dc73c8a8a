/*
 * Gson-mapped request for a key replenishment call. It identifies the card by instanceID, uid,
 * cardID, tokenID and issuerID, and carries an encrypted key with its check value. Unlike the
 * provisioning and update-card requests, messageType and version have no initial values. The
 * caller must set them, or they go out as null or are left out, depending on the Gson settings.
 * Each getter and setter pair reads and writes one public field.
 */
package com.zalnovex.netspay.host.message;

import com.google.gson.annotations.SerializedName;

public class MAPReplenishKeyRequest {


    @SerializedName("messageType")
    public String messageType;
    @SerializedName("version")
    public String version;
    @SerializedName("instanceID")
    public String instanceID;
    @SerializedName("uid")
    public String uid;
    @SerializedName("cardID")
    public String cardID;
    @SerializedName("tokenID")
    public String tokenID;
    @SerializedName("issuerID")
    public String issuerID;
    /**
     * This is a primitive int, so an unset count is sent as 0 rather than omitted.
     */
    @SerializedName("numTokenData")
    public int numTokenData;
    /**
     * encryptedDEK and kcv are independent fields; nothing here checks that they are set together
     * or that the check value fits the key.
     */
    @SerializedName("encryptedDEK")
    public String encryptedDEK;
    @SerializedName("kcv")
    public String kcv;
    @SerializedName("mapPubKeyId")
    public String mapPubKeyId;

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

    public String getInstanceID() {
        return instanceID;
    }

    public void setInstanceID(String instanceID) {
        this.instanceID = instanceID;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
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

    public String getIssuerID() {
        return issuerID;
    }

    public void setIssuerID(String issuerID) {
        this.issuerID = issuerID;
    }

    public int getNumTokenData() {
        return numTokenData;
    }

    public void setNumTokenData(int numTokenData) {
        this.numTokenData = numTokenData;
    }

    public String getEncryptedDEK() {
        return encryptedDEK;
    }

    public void setEncryptedDEK(String encryptedDEK) {
        this.encryptedDEK = encryptedDEK;
    }

    public String getKcv() {
        return kcv;
    }

    public void setKcv(String kcv) {
        this.kcv = kcv;
    }

    public String getMapPubKeyId() {
        return mapPubKeyId;
    }

    public void setMapPubKeyId(String mapPubKeyId) {
        this.mapPubKeyId = mapPubKeyId;
    }

}
