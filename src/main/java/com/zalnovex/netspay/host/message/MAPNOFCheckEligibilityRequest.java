/*
 * Builds an outgoing JSON request with messageType preset to "nofCheckEligibilityRequest" and
 * version preset to "1.0", which Gson serializes by the keys in the annotations. Every accessor is
 * final. Unlike the verify request, it has no key-session field. A null field is omitted from
 * Gson's default output, so the setters decide which keys appear.
 */
package com.zalnovex.netspay.host.message;

import com.google.gson.annotations.SerializedName;

public class MAPNOFCheckEligibilityRequest {
    @SerializedName("mapPubKeyId")
    public String mapPubKeyID;

    /**
     * The field and the JSON key are spelled DEK, but the accessors are spelled getEncryptedDekH
     * and setEncryptedDekH, so a search by accessor name will not find the field.
     */
    @SerializedName("encryptedDEK")
    public String encryptedDEKH;

    /**
     * Only a getter exists for this preset. Overwriting the public field would change which
     * message the JSON claims to be.
     */
    @SerializedName("messageType")
    public String messageType = "nofCheckEligibilityRequest";

    @SerializedName("issuerID")
    public String issuerID;

    @SerializedName("uid")
    public String uid;

    @SerializedName("uuid")
    public String uuid;

    @SerializedName("muid")
    public String muid;

    @SerializedName("mid")
    public String mid;

    @SerializedName("aid")
    public String aid;

    /**
     * Sent as "cardID" with an upper-case D, matching "issuerID" but not "mapPubKeyId".
     */
    @SerializedName("cardID")
    public String cardID;

    @SerializedName("deviceInfo")
    public String deviceInfo;

    /**
     * Read-only through accessors, like messageType, because no setter is declared.
     */
    @SerializedName("version")
    public String version = "1.0";

    public final String getMapPubKeyID() {
        return mapPubKeyID;
    }

    public final void setMapPubKeyID(String mapPubKeyID) {
        this.mapPubKeyID = mapPubKeyID;
    }

    public final String getEncryptedDekH() {
        return encryptedDEKH;
    }

    public final void setEncryptedDekH(String encryptedDEKH) {
        this.encryptedDEKH = encryptedDEKH;
    }

    public final String getMessageType() {
        return messageType;
    }

    public final String getIssuerID() {
        return issuerID;
    }

    public final void setIssuerID(String issuerID) {
        this.issuerID = issuerID;
    }

    public final String getUid() {
        return uid;
    }

    public final void setUid(String uid) {
        this.uid = uid;
    }

    public final String getUuid() {
        return uuid;
    }

    public final void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public final String getMuid() {
        return muid;
    }

    public final void setMuid(String muid) {
        this.muid = muid;
    }

    public final String getMid() {
        return mid;
    }

    public final void setMid(String mid) {
        this.mid = mid;
    }

    public final String getAid() {
        return aid;
    }

    public final void setAid(String aid) {
        this.aid = aid;
    }

    public final String getCardID() {
        return cardID;
    }

    public final void setCardID(String cardID) {
        this.cardID = cardID;
    }

    public final String getDeviceInfo() {
        return deviceInfo;
    }

    public final void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public final String getVersion() {
        return version;
    }


}
