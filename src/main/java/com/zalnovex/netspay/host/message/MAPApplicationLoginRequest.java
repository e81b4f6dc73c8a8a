/*
 * Carries an application login request as public fields that Gson maps to JSON keys. MESSAGE_TYPE
 * and VERSION are static, and Gson leaves static fields out of the JSON by default. Their values
 * reach the wire only through the instance fields messageType and version, which copy them when
 * each object is created. Those two fields have no setters; the others are filled by setters or by
 * direct assignment before serialization.
 */
package com.zalnovex.netspay.host.message;

import com.google.gson.annotations.SerializedName;

public class MAPApplicationLoginRequest {

    /**
     * Every instance shares these values, so changing either literal changes what each newly
     * created request sends.
     */
    public static final String MESSAGE_TYPE = "appLoginRequest";
    public static final String VERSION = "4.0";
    @SerializedName("instanceID")
    public String instanceId;
    @SerializedName("applicationID")
    public String applicationID;

    @SerializedName("datetime")
    public String datetime;
    @SerializedName("mapPubKeyId")
    public String mapPubKeyId;
    @SerializedName("encryptedDEK")
    public String encryptedDEK;
    @SerializedName("authData")
    public String authData;
    @SerializedName("kcv")
    public String kcv;
    @SerializedName("mac")
    public String mac;

    /**
     * These fields are set from the constants when each object is created. An instance that Gson
     * builds from JSON lacking these keys therefore keeps the constant values.
     */
    @SerializedName("messageType")
    public String messageType = MESSAGE_TYPE;
    @SerializedName("version")
    public String version = VERSION;

    public String getApplicationID() {
        return applicationID;
    }

    public String getAuthData() {
        return authData;
    }

    public String getDatetime() {
        return datetime;
    }

    public String getEncryptedDEK() {
        return encryptedDEK;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public String getKcv() {
        return kcv;
    }

    public String getMac() {
        return mac;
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

    public void setApplicationID(String applicationID) {
        this.applicationID = applicationID;
    }

    public void setAuthData(String authData) {
        this.authData = authData;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public void setEncryptedDEK(String encryptedDEK) {
        this.encryptedDEK = encryptedDEK;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public void setKcv(String kcv) {
        this.kcv = kcv;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setMapPubKeyId(String mapPubKeyId) {
        this.mapPubKeyId = mapPubKeyId;
    }

}
