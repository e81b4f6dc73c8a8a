/*
 * Gson-mapped request for updating a stored card. It carries user and card identifiers, a card
 * version, a PAN and expiry, public key identifiers, and two encrypted keys with check values.
 * messageType and version start with fixed values. Unlike in MAPProvisioningRequest, they have
 * setters, so a caller can override them.
 */
package com.zalnovex.netspay.host.message;

import com.google.gson.annotations.SerializedName;

public class MAPUpdateCardRequest {

    /**
     * These are the default message type and version. setMessageType and setVersion replace them,
     * and deserializing JSON that has these keys also overwrites them.
     */
    @SerializedName("messageType")
    public String messageType = "updateCardRequest";

    @SerializedName("version")
    public String version = "1.0";

    @SerializedName("uid")
    public String uid;

    @SerializedName("cardID")
    public String cardID;

    @SerializedName("issuerID")
    public String issuerID;

    public String getMessageType() {
        return messageType;
    }

    public String getVersion() {
        return version;
    }

    public String getUid() {
        return uid;
    }

    /**
     * cardVersion is a String, so any version format passes through unchanged.
     */
    @SerializedName("cardVersion")
    public String cardVersion;

    @SerializedName("pan")
    public String pan;

    @SerializedName("panExpiry")
    public String panExpiry;

    @SerializedName("mapPubKeyId")
    public String mapPubKeyId;

    @SerializedName("hppPubKeyId")
    public String hppPubKeyId;

    /**
     * encryptedDEK with kcv and encryptedDEK3 with kcv3 are two independent key and check value
     * pairs. There is no counterpart here to the encryptedDek4 and kcv4 pair of
     * MAPProvisioningRequest.
     */
    @SerializedName("encryptedDEK")
    public String encryptedDEK;

    @SerializedName("kcv")
    public String kcv;

    @SerializedName("encryptedDEK3")
    public String encryptedDEK3;

    @SerializedName("kcv3")
    public String kcv3;

    public String getCardID() {
        return cardID;
    }

    public String getIssuerID() {
        return issuerID;
    }

    public String getCardVersion() {
        return cardVersion;
    }

    public String getPan() {
        return pan;
    }

    public String getPanExpiry() {
        return panExpiry;
    }

    public String getMapPubKeyId() {
        return mapPubKeyId;
    }

    public String getHppPubKeyId() {
        return hppPubKeyId;
    }

    public String getEncryptedDEK() {
        return encryptedDEK;
    }

    public String getKcv() {
        return kcv;
    }

    public String getEncryptedDEK3() {
        return encryptedDEK3;
    }

    public String getKcv3() {
        return kcv3;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setCardID(String cardID) {
        this.cardID = cardID;
    }

    public void setIssuerID(String issuerID) {
        this.issuerID = issuerID;
    }

    public void setCardVersion(String cardVersion) {
        this.cardVersion = cardVersion;
    }

    public void setPan(String pan) {
        this.pan = pan;
    }

    public void setPanExpiry(String panExpiry) {
        this.panExpiry = panExpiry;
    }

    public void setMapPubKeyId(String mapPubKeyId) {
        this.mapPubKeyId = mapPubKeyId;
    }

    public void setHppPubKeyId(String hppPubKeyId) {
        this.hppPubKeyId = hppPubKeyId;
    }

    public void setEncryptedDEK(String encryptedDEK) {
        this.encryptedDEK = encryptedDEK;
    }

    public void setKcv(String kcv) {
        this.kcv = kcv;
    }

    public void setEncryptedDEK3(String encryptedDEK3) {
        this.encryptedDEK3 = encryptedDEK3;
    }

    public void setKcv3(String kcv3) {
        this.kcv3 = kcv3;
    }

    /**
     * Includes only messageType, version, uid, cardID and cardVersion; pan, panExpiry, the key
     * identifiers, encrypted keys and check values never appear in the output.
     */
    @Override
    public String toString() {
        return "MAPAccountProvisionRequest{" +
                "messageType='" + messageType + '\'' +
                "version='" + version + '\'' +
                "uid='" + uid + '\'' +
                ", cardID='" + cardID + '\'' +
                ", cardVersion='" + cardVersion + '\'' +
                '}';
    }
}
