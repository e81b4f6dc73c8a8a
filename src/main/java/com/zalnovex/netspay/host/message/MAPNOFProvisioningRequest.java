/*
 * Assembles the outgoing JSON request for messageType "nofAccountProvisionRequest" at version
 * "1.0". Callers populate the card, key and identity fields through plain setters, and Gson writes
 * each field under its annotated key. Nothing here checks that fields are present or consistent,
 * so a null field is simply omitted from Gson's default output. messageType and version have
 * getters but no setters, so their presets hold unless the public fields are written directly.
 */
package com.zalnovex.netspay.host.message;

import com.google.gson.annotations.SerializedName;

public class MAPNOFProvisioningRequest {

    @SerializedName("aid")
    public String aid;

    /**
     * The Java field is cardId, but the key is "cardID". The field name can change freely, but the
     * annotation must stay as the peer expects.
     */
    @SerializedName("cardID")
    public String cardId;

    /**
     * The three encrypted-DEK fields are serialized as "encryptedDEK", "encryptedDEK3" and
     * "encryptedDEK4". Each has its own "kcv", "kcv3" or "kcv4" field, and each of the six is set
     * independently.
     */
    @SerializedName("encryptedDEK")
    public String encryptedDek;

    @SerializedName("encryptedDEK3")
    public String encryptedDek3;

    @SerializedName("encryptedDEK4")
    public String encryptedDek4;

    /**
     * Both public-key-id keys end in lower-case "Id", unlike "cardID" and "issuerID". The key case
     * is inconsistent across the message, so copy each annotation exactly.
     */
    @SerializedName("hppPubKeyId")
    public String hppPubKeyId;

    @SerializedName("kcv")
    public String kcv;

    @SerializedName("kcv4")
    public String kcv4;

    @SerializedName("kcv3")
    public String kcv3;

    @SerializedName("mapPubKeyId")
    public String mapPubKeyId;

    /**
     * The preset differs from "nofAccountProvisionResponse" on the reply, and only the
     * annotation's value reaches the JSON.
     */
    @SerializedName("messageType")
    public String messageType = "nofAccountProvisionRequest";

    @SerializedName("version")
    public String version = "1.0";

    /**
     * Sent as "keySessionId". The field keeps a capital D in its Java name, and its getter and
     * setter follow the field name.
     */
    @SerializedName("keySessionId")
    public String keySessionID;

    @SerializedName("muid")
    public String muid;

    @SerializedName("uid")
    public String uid;

    @SerializedName("uuid")
    public String uuid;

    @SerializedName("mid")
    public String mid;

    @SerializedName("bin")
    public String bin;

    /**
     * The Java field ends in Id, but the key is "issuerID", the same key the eligibility and
     * verify requests use.
     */
    @SerializedName("issuerID")
    public String issuerId;

    /**
     * Here the field names match the keys "pan", "panExpiry" and "panSequence" directly, unlike
     * the fpan-prefixed fields in the verify request.
     */
    @SerializedName("pan")
    public String pan;

    @SerializedName("panExpiry")
    public String panExpiry;

    @SerializedName("panSequence")
    public String panSequence;

    public String getAid() {
        return aid;
    }

    public String getCardId() {
        return cardId;
    }

    public String getEncryptedDek() {
        return encryptedDek;
    }

    public String getEncryptedDek3() {
        return encryptedDek3;
    }

    public String getEncryptedDek4() {
        return encryptedDek4;
    }

    public String getHppPubKeyId() {
        return hppPubKeyId;
    }

    public String getKcv() {
        return kcv;
    }

    public String getKcv4() {
        return kcv4;
    }

    public String getKcv3() {
        return kcv3;
    }

    public String getMapPubKeyId() {
        return mapPubKeyId;
    }

    public String getMessageType() {
        return messageType;
    }

    public String getVersion() {
        return version;
    }

    public String getKeySessionID() {
        return keySessionID;
    }

    public String getMuid() {
        return muid;
    }

    public String getUid() {
        return uid;
    }

    public String getUuid() {
        return uuid;
    }

    public String getMid() {
        return mid;
    }

    public String getBin() {
        return bin;
    }

    public String getIssuerId() {
        return issuerId;
    }

    public String getPan() {
        return pan;
    }

    public String getPanExpiry() {
        return panExpiry;
    }

    public String getPanSequence() {
        return panSequence;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public void setEncryptedDek(String encryptedDek) {
        this.encryptedDek = encryptedDek;
    }

    public void setEncryptedDek3(String encryptedDek3) {
        this.encryptedDek3 = encryptedDek3;
    }

    public void setEncryptedDek4(String encryptedDek4) {
        this.encryptedDek4 = encryptedDek4;
    }

    public void setHppPubKeyId(String hppPubKeyId) {
        this.hppPubKeyId = hppPubKeyId;
    }

    public void setKcv(String kcv) {
        this.kcv = kcv;
    }

    public void setKcv4(String kcv4) {
        this.kcv4 = kcv4;
    }

    public void setKcv3(String kcv3) {
        this.kcv3 = kcv3;
    }

    public void setMapPubKeyId(String mapPubKeyId) {
        this.mapPubKeyId = mapPubKeyId;
    }

    public void setKeySessionID(String keySessionID) {
        this.keySessionID = keySessionID;
    }

    public void setMuid(String muid) {
        this.muid = muid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setBin(String bin) {
        this.bin = bin;
    }

    public void setIssuerId(String issuerId) {
        this.issuerId = issuerId;
    }

    public void setPan(String pan) {
        this.pan = pan;
    }

    public void setPanExpiry(String panExpiry) {
        this.panExpiry = panExpiry;
    }

    public void setPanSequence(String panSequence) {
        this.panSequence = panSequence;
    }
}
