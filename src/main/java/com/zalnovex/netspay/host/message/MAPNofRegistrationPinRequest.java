/*
 * Holds the JSON body of a PIN registration request, which Gson fills from or writes to the public
 * fields using their @SerializedName keys. A new instance already carries its message type and
 * version from the class constants. Callers set the rest through the setters or the public fields.
 * It has the same key fields as MAPNofRegistrationRequest, plus a key session id, PIN block,
 * client random, PIN length and customer info id. No value is checked or derived here.
 */
package com.zalnovex.netspay.host.message;

import com.google.gson.annotations.SerializedName;


public class MAPNofRegistrationPinRequest {
    /**
     * MESSAGE_TYPE is a compile-time constant, so this forward reference compiles, and every
     * instance starts with "nofRegistrationPinRequest". There is no setter, so changing the value
     * means writing the public field.
     */
    @SerializedName("messageType")
    public String messageType = MESSAGE_TYPE;
    @SerializedName("version")
    public String version = VERSION;
    /**
     * Gson skips static fields by default, so these constants never reach the JSON themselves.
     * Only the instance copies above do.
     */
    public static final String MESSAGE_TYPE = "nofRegistrationPinRequest";
    public static final String VERSION = "1.0";

    /**
     * With Gson's default settings a null field is left out of the output, so any string not set
     * before serialization is absent from the request body.
     */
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
    @SerializedName("keySessionId")
    public String keySessionId;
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

    @SerializedName("pinBlockData")
    public String pinBlockData;
    @SerializedName("clientRandom")
    public String clientRandom;
    /**
     * This is a string, not a number, so it serializes as a JSON string and nothing here checks
     * its range or format.
     */
    @SerializedName("actualPinLength")
    public String actualPinLength;
    @SerializedName("customerInfoId")
    public String customerInfoId;

    public MAPNofRegistrationPinRequest() {
    }

    public String getActualPinLength() {
        return this.actualPinLength;
    }

    public String getAid() {
        return this.aid;
    }

    public String getClientRandom() {
        return this.clientRandom;
    }

    public String getCustomerInfoId() {
        return this.customerInfoId;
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

    public String getKeySessionId() {
        return this.keySessionId;
    }

    public String getMapPubKeyId() {
        return this.mapPubKeyId;
    }

    public String getMid() {
        return this.mid;
    }

    public String getMuid() {
        return this.muid;
    }

    /**
     * This getter is static and returns the constant rather than the instance field. It reports
     * "nofRegistrationPinRequest" even if the public messageType field was overwritten.
     * getVersion, by contrast, reads the field.
     */
    public static String getMessageType() {
        return MESSAGE_TYPE;
    }

    public String getPinBlockData() {
        return this.pinBlockData;
    }

    public String getUuid() {
        return this.uuid;
    }

    /**
     * Like getMessageType, this returns the constant VERSION. getVersion returns the instance
     * field, which may have been changed.
     */
    public static String getVERSION() {
        return VERSION;
    }

    public String getVersion() {
        return this.version;
    }

    public void setActualPinLength(String actualPinLength) {
        this.actualPinLength = actualPinLength;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public void setClientRandom(String clientRandom) {
        this.clientRandom = clientRandom;
    }

    public void setCustomerInfoId(String customerInfoId) {
        this.customerInfoId = customerInfoId;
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

    public void setKeySessionId(String keySessionId) {
        this.keySessionId = keySessionId;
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

    public void setPinBlockData(String pinBlockData) {
        this.pinBlockData = pinBlockData;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
