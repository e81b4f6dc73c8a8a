/*
 * Builds an account provisioning notification request as public fields that Gson turns into JSON
 * using the annotated keys. messageType and version start with fixed values and have no setters.
 * Their getters are final, so subclasses cannot change what those getters report. The two static
 * int constants are not serialized; a caller fills the remaining fields, including
 * changeIndicator, before sending.
 */
package com.zalnovex.netspay.host.message;

import com.google.gson.annotations.SerializedName;

public class MAPNOFAccountProvisioningNotifyRequest {

    @SerializedName("messageType")
    public String messageType = "nofAccountProvisionNotifyRequest";
    @SerializedName("version")
    public String version = "1.0";
    /**
     * "uuid" and "uid" are separate keys held in fields with near-identical names. Swapping their
     * setters sends each value under the other key.
     */
    @SerializedName("keySessionId")
    public String keySessionID;
    @SerializedName("uuid")
    public String uuid;
    @SerializedName("aid")
    public String aid;
    @SerializedName("uid")
    public String uid;
    @SerializedName("nofCardID")
    public String nofCardID;
    @SerializedName("tokenID")
    public String tokenID;
    @SerializedName("mid")
    public String mid;
    @SerializedName("deviceInfo")
    public String deviceInfo;
    /**
     * Boxed Integer, so it can stay null and, under Gson's default settings, be left out of the
     * JSON. An int constant such as PROVISION_TYPE__NETS_ON_FILE_CHANGE_CARD autoboxes when passed
     * to setChangeIndicator.
     */
    @SerializedName("changeIndicator")
    public Integer changeIndicator;
    @SerializedName("muid")
    public String muid;


    public static final int PROVISION_TYPE__NETS_ON_FILE_VANILLA_PROVISIONING = 0;
    public static final int PROVISION_TYPE__NETS_ON_FILE_CHANGE_CARD = 1;

    public String getAid() {
        return aid;
    }

    public Integer getChangeIndicator() {
        return changeIndicator;
    }

    public String getDeviceInfo() {
        return deviceInfo;
    }

    public String getKeySessionID() {
        return keySessionID;
    }

    public final String getMessageType() {
        return messageType;
    }

    public String getMid() {
        return mid;
    }

    public String getMuid() {
        return muid;
    }

    public String getNofCardID() {
        return nofCardID;
    }

    public String getTokenID() {
        return tokenID;
    }

    public String getUid() {
        return uid;
    }

    public String getUuid() {
        return uuid;
    }

    public final String getVersion() {
        return version;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public void setChangeIndicator(Integer changeIndicator) {
        this.changeIndicator = changeIndicator;
    }

    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setKeySessionID(String keySessionID) {
        this.keySessionID = keySessionID;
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

    public void setTokenID(String tokenID) {
        this.tokenID = tokenID;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
