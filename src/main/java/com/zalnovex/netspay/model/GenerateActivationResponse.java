/*
 * Forms the activation payload that GenerateActivationRequest.invoke fills in and hands to its
 * callback, with a Gson @SerializedName key on each field. messageType and version start as
 * actRequest and 3.0 and have getters but no setters. The other nine fields are each set once by
 * that request.
 */
package com.zalnovex.netspay.model;

import com.google.gson.annotations.SerializedName;

public class GenerateActivationResponse {

    @SerializedName("actCode")
    public String actCode;
    @SerializedName("email")
    public String email;
    /**
     * Filled with the RSA-encrypted hex of the DEK, using the same public key id that goes into
     * mapPubKeyId, so the two fields stay paired.
     */
    @SerializedName("encryptedDEK")
    public String encryptedDEK;
    @SerializedName("instanceID")
    public String instanceID;
    /**
     * Set from getKcvOfDek applied to the protected DESede form of the same DEK from which
     * encryptedDEK and actCode are derived.
     */
    @SerializedName("kcv")
    public String kcv;
    @SerializedName("mapPubKeyId")
    public String mapPubKeyId;
    /**
     * Defaults to actRequest, as version defaults to 3.0. With no setter for either, only a direct
     * write to the public field changes them.
     */
    @SerializedName("messageType")
    public String messageType = "actRequest";
    @SerializedName("phone")
    public String phone;
    @SerializedName("pushNotifyId")
    public String pushNotifyId;
    @SerializedName("uid")
    public String uid;
    @SerializedName("version")
    public String version = "3.0";

    public String getActCode() {
        return actCode;
    }

    public String getEmail() {
        return email;
    }

    public String getEncryptedDEK() {
        return encryptedDEK;
    }

    public String getInstanceID() {
        return instanceID;
    }

    public String getKcv() {
        return kcv;
    }

    public String getMapPubKeyId() {
        return mapPubKeyId;
    }

    public String getMessageType() {
        return messageType;
    }

    public String getPhone() {
        return phone;
    }

    public String getPushNotifyId() {
        return pushNotifyId;
    }

    public String getUid() {
        return uid;
    }

    public String getVersion() {
        return version;
    }

    public void setActCode(String actCode) {
        this.actCode = actCode;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEncryptedDEK(String encryptedDEK) {
        this.encryptedDEK = encryptedDEK;
    }

    public void setInstanceID(String instanceID) {
        this.instanceID = instanceID;
    }

    public void setKcv(String kcv) {
        this.kcv = kcv;
    }

    public void setMapPubKeyId(String mapPubKeyId) {
        this.mapPubKeyId = mapPubKeyId;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPushNotifyId(String pushNotifyId) {
        this.pushNotifyId = pushNotifyId;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
