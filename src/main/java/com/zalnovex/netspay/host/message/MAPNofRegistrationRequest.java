/*
 * Carries the JSON body of a registration request, which Gson builds from the public fields by
 * their @SerializedName keys. A new instance already holds the type "nofRegistrationRequest" and
 * version "1.0". Callers fill the identifier, key and device fields through the setters before
 * serializing. Unlike MAPNofRegistrationPinRequest, it has no key session, PIN or customer fields.
 * Its getMessageType and getVersion also read the instance fields rather than the constants.
 */
package com.zalnovex.netspay.host.message;

import com.google.gson.annotations.SerializedName;

public class MAPNofRegistrationRequest {
    /**
     * There is no setter, so the value stays at the constant unless the public field is assigned
     * directly.
     */
    @SerializedName("messageType")
    public String messageType = MESSAGE_TYPE;
    @SerializedName("version")
    public String version = VERSION;
    public static final String MESSAGE_TYPE = "nofRegistrationRequest";
    public static final String VERSION = "1.0";

    @SerializedName("uuid")
    public String uuid;
    @SerializedName("mid")
    public String mid;
    @SerializedName("muid")
    public String muid;
    @SerializedName("aid")
    public String aid;
    /**
     * Each string set here passes through unchanged. With Gson's default settings, any field left
     * null is omitted from the JSON.
     */
    @SerializedName("mapPubKeyId")
    public String mapPubKeyId;
    @SerializedName("encryptedDEK3")
    public String encryptedDEK3;
    @SerializedName("encryptedDEK4")
    public String encryptedDEK4;
    @SerializedName("kcv3")
    public String kcv3;
    @SerializedName("kcv4")
    public String kcv4;
    @SerializedName("deviceInfo")
    public String deviceInfo;

    public MAPNofRegistrationRequest() {
    }

    public String getAid() {
        return this.aid;
    }

    public String getDeviceInfo() {
        return this.deviceInfo;
    }

    public String getEncryptedDEK3() {
        return this.encryptedDEK3;
    }

    public String getEncryptedDEK4() {
        return this.encryptedDEK4;
    }

    public String getKcv3() {
        return this.kcv3;
    }

    public String getKcv4() {
        return this.kcv4;
    }

    public String getMapPubKeyId() {
        return this.mapPubKeyId;
    }

    public String getMessageType() {
        return this.messageType;
    }

    public String getMid() {
        return this.mid;
    }

    public String getMuid() {
        return this.muid;
    }

    public String getUuid() {
        return this.uuid;
    }

    public String getVersion() {
        return this.version;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setEncryptedDEK3(String encryptedDEK3) {
        this.encryptedDEK3 = encryptedDEK3;
    }

    public void setEncryptedDEK4(String encryptedDEK4) {
        this.encryptedDEK4 = encryptedDEK4;
    }

    public void setKcv3(String kcv3) {
        this.kcv3 = kcv3;
    }

    public void setKcv4(String kcv4) {
        this.kcv4 = kcv4;
    }

    public void setMapPubKeyId(String mapPubKeyId) {
        this.mapPubKeyId = mapPubKeyId;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setMuid(String muid) {
        this.muid = muid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
