/*
 * Holds the JSON body of a key replenish request for the card named by nofCardID, which Gson
 * builds from the public fields by their @SerializedName keys. It sends a single encryptedDEK and
 * kcv pair instead of the numbered pairs in the registration requests. It also sends a requested
 * token count, device info and an instanceID. The type and version fields start from the class
 * constants "nofReplenishKeyRequest" and "1.0". Neither has a setter, so they change only through
 * the public fields.
 */
package com.zalnovex.netspay.host.message;

import com.google.gson.annotations.SerializedName;

public class MAPNofReplenishKeyRequest {
    @SerializedName("messageType")
    public String messageType = MESSAGE_TYPE;
    @SerializedName("version")
    public String version = VERSION;
    public static final String MESSAGE_TYPE = "nofReplenishKeyRequest";
    public static final String VERSION = "1.0";
    @SerializedName("uuid")
    public String uuid;
    @SerializedName("mid")
    public String mid;
    @SerializedName("muid")
    public String muid;
    @SerializedName("aid")
    public String aid;
    @SerializedName("mapPubKeyId")
    public String mapPubKeyId;
    @SerializedName("encryptedDEK")
    public String encryptedDEK;
    @SerializedName("kcv")
    public String kcv;
    /**
     * This count is a primitive int, so Gson always writes it, as 0 if it was never set. The
     * string fields, by contrast, are omitted while null under Gson's default settings. Nothing
     * here checks whether the value is negative.
     */
    @SerializedName("numTokenData")
    public int numTokenData;
    @SerializedName("nofCardID")
    public String nofCardID;
    @SerializedName("deviceInfo")
    public String deviceInfo;
    @SerializedName("instanceID")
    public String instanceID;

    public MAPNofReplenishKeyRequest() {
    }

    public String getAid() {
        return this.aid;
    }

    public String getDeviceInfo() {
        return this.deviceInfo;
    }

    public String getEncryptedDEK() {
        return this.encryptedDEK;
    }

    public String getInstanceID() {
        return this.instanceID;
    }

    public String getKcv() {
        return this.kcv;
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

    public String getNofCardID() {
        return this.nofCardID;
    }

    public int getNumTokenData() {
        return this.numTokenData;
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

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setMuid(String muid) {
        this.muid = muid;
    }

    public void setNofCardID(String nofCardID) {
        this.nofCardID = nofCardID;
    }

    public void setNumTokenData(int numTokenData) {
        this.numTokenData = numTokenData;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
