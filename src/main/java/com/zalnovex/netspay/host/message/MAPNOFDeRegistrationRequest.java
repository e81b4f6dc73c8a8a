/*
 * Builds the JSON request for messageType "nofDeRegistrationRequest" at version "1.0". The values
 * come from public constants, so other code can compare against the same literals. Callers set the
 * identifying fields through the setters before Gson serializes the object, and any field left
 * null is omitted under Gson's default settings.
 */
package com.zalnovex.netspay.host.message;

import com.google.gson.annotations.SerializedName;

public class MAPNOFDeRegistrationRequest {
    /**
     * These are static constants, so they are shared and cannot change. The instance fields below
     * only start from them and remain writable because they are public.
     */
    public static final String MESSAGE_TYPE = "nofDeRegistrationRequest";
    public static final String VERSION = "1.0";
    @SerializedName("messageType")
    public String messageType = MESSAGE_TYPE;

    @SerializedName("aid")
    public String aid;

    @SerializedName("muid")
    public String muid;

    @SerializedName("uuid")
    public String uuid;

    @SerializedName("nofCardID")
    public String nofCardID;

    @SerializedName("mid")
    public String mid;

    @SerializedName("tokenID")
    public String tokenID;

    @SerializedName("deviceInfo")
    public String deviceInfo;

    /**
     * Only a getter is declared, so "1.0" is sent unless the public field is assigned directly.
     */
    @SerializedName("version")
    public String version = VERSION;

    public final String getMessageType() {
        return messageType;
    }

    public String getAid() {
        return aid;
    }

    public String getMuid() {
        return muid;
    }

    public String getUuid() {
        return uuid;
    }

    public String getNofCardID() {
        return nofCardID;
    }

    public String getMid() {
        return mid;
    }

    public String getTokenID() {
        return tokenID;
    }

    public String getDeviceInfo() {
        return deviceInfo;
    }

    public final String getVersion() {
        return version;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public void setMuid(String muid) {
        this.muid = muid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setNofCardID(String nofCardID) {
        this.nofCardID = nofCardID;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setTokenID(String tokenID) {
        this.tokenID = tokenID;
    }

    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }
}
