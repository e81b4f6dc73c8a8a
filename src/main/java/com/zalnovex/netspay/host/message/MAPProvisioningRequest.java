/*
 * Holds the fields of a provisioning request as a Gson-mapped object: a caller fills it through
 * the setters, and Gson turns the public fields into JSON using each @SerializedName as the key.
 * Only messageType and version start with values; every other field is null until set. Getters and
 * setters read and write the same public fields, so setting a field directly and calling its
 * setter have the same effect.
 */
package com.zalnovex.netspay.host.message;

import com.google.gson.annotations.SerializedName;

public class MAPProvisioningRequest {

    /**
     * With this no-argument constructor, Gson runs the messageType and version initializers before
     * any JSON values are written over them.
     */
    public MAPProvisioningRequest() {
    }

    public String getMessageType() {
        return messageType;
    }

    public String getVersion() {
        return version;
    }

    public String getUid() {
        return uid;
    }

    public String getMapPubKeyId() {
        return mapPubKeyId;
    }

    public String getHppPubKeyId() {
        return hppPubKeyId;
    }

    public String getKeySessionID() {
        return keySessionID;
    }

    public String getEncryptedDek() {
        return encryptedDek;
    }

    public String getKcv() {
        return kcv;
    }

    public String getEncryptedDek3() {
        return encryptedDek3;
    }

    public String getKcv3() {
        return kcv3;
    }

    public String getEncryptedDek4() {
        return encryptedDek4;
    }

    public String getKcv4() {
        return kcv4;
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

    public String getCardId() {
        return cardId;
    }

    public String getBin() {
        return bin;
    }

    /**
     * There is no setter for messageType or version, so these defaults go out unchanged unless
     * code assigns the public field directly.
     */
    @SerializedName("messageType")
    public String messageType = "accountProvisionRequest";

    @SerializedName("version")
    public String version = "2.0";

    @SerializedName("uid")
    public String uid;

    @SerializedName("mapPubKeyId")
    public String mapPubKeyId;

    @SerializedName("hppPubKeyId")
    public String hppPubKeyId;

    /**
     * The JSON key "keySessionId" differs in case from the field keySessionID and its accessors.
     * Renaming the field is harmless, but changing this annotation changes the wire format.
     */
    @SerializedName("keySessionId")
    public String keySessionID;

    /**
     * encryptedDek, encryptedDek3 and encryptedDek4 each pair with a check value below (kcv, kcv3,
     * kcv4). Nothing here checks that both halves of a pair are set.
     */
    @SerializedName("encryptedDEK")
    public String encryptedDek;

    @SerializedName("kcv")
    public String kcv;

    @SerializedName("encryptedDEK3")
    public String encryptedDek3;

    @SerializedName("kcv3")
    public String kcv3;

    @SerializedName("encryptedDEK4")
    public String encryptedDek4;

    @SerializedName("kcv4")
    public String kcv4;

    /**
     * For this field and cardId, the JSON keys end in upper-case "ID" while the Java names end in
     * "Id".
     */
    @SerializedName("issuerID")
    public String issuerId;

    @SerializedName("pan")
    public String pan;

    @SerializedName("panExpiry")
    public String panExpiry;

    @SerializedName("panSequence")
    public String panSequence;

    @SerializedName("cardID")
    public String cardId;

    @SerializedName("bin")
    public String bin;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setMapPubKeyId(String mapPubKeyId) {
        this.mapPubKeyId = mapPubKeyId;
    }

    public void setHppPubKeyId(String hppPubKeyId) {
        this.hppPubKeyId = hppPubKeyId;
    }

    public void setKeySessionID(String keySessionID) {
        this.keySessionID = keySessionID;
    }

    public void setEncryptedDek(String encryptedDek) {
        this.encryptedDek = encryptedDek;
    }

    public void setKcv(String kcv) {
        this.kcv = kcv;
    }

    public void setEncryptedDek3(String encryptedDek3) {
        this.encryptedDek3 = encryptedDek3;
    }

    public void setKcv3(String kcv3) {
        this.kcv3 = kcv3;
    }

    public void setEncryptedDek4(String encryptedDek4) {
        this.encryptedDek4 = encryptedDek4;
    }

    public void setKcv4(String kcv4) {
        this.kcv4 = kcv4;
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

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public void setBin(String bin) {
        this.bin = bin;
    }

}
