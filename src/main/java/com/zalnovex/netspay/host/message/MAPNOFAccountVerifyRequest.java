/*
 * Carries an outgoing JSON request whose messageType is preset to "nofAccountVerifyRequest" and
 * whose version is preset to "1.0". Callers fill the other fields through the setters, and Gson
 * writes each one under the key in its @SerializedName rather than under the Java field name. With
 * Gson's default settings a null field is left out of the JSON, so a setter that is never called
 * drops that key instead of sending null.
 */
package com.zalnovex.netspay.host.message;

import com.google.gson.annotations.SerializedName;

public class MAPNOFAccountVerifyRequest {
    @SerializedName("mapPubKeyId")
    public String mapPubKeyID;

    /**
     * The field name ends in H but the JSON key is "encryptedDEK", and the getter and setter
     * follow the field name; only the annotation decides the wire key.
     */
    @SerializedName("encryptedDEK")
    public String encryptedDEKH;

    /**
     * Serialized as "keySessionId" with a lower-case d, while "issuerID" below keeps an upper-case
     * D; the keys are case-sensitive and must match the peer exactly.
     */
    @SerializedName("keySessionId")
    public String keySessionID;

    /**
     * There is no setter, so this default goes out unless code writes the public field directly.
     */
    @SerializedName("messageType")
    public String messageType = "nofAccountVerifyRequest";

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

    /**
     * The fpan, fpanExp and fpanSeq fields travel as "pan", "panExpiry" and "panSequence", so the
     * prefix exists only on the Java side.
     */
    @SerializedName("pan")
    public String fpan;

    @SerializedName("panExpiry")
    public String fpanExp;

    @SerializedName("panSequence")
    public String fpanSeq;

    @SerializedName("otp")
    public String otp;

    @SerializedName("aid")
    public String aid;

    @SerializedName("deviceInfo")
    public String deviceInfo;

    @SerializedName("nofCardID")
    public String nofCardID;

    /**
     * Like messageType, it has a getter but no setter, so "1.0" is sent unless the public field is
     * overwritten.
     */
    @SerializedName("version")
    public String version = "1.0";


    public String getMapPubKeyID() {
        return mapPubKeyID;
    }

    public String getEncryptedDEKH() {
        return encryptedDEKH;
    }

    public String getKeySessionID() {
        return keySessionID;
    }

    public final String getMessageType() {
        return messageType;
    }

    public final String getIssuerID() {
        return issuerID;
    }

    public String getUid() {
        return uid;
    }

    public String getUuid() {
        return uuid;
    }

    public String getMuid() {
        return muid;
    }

    public String getMid() {
        return mid;
    }

    public String getFpan() {
        return fpan;
    }

    public String getFpanExp() {
        return fpanExp;
    }

    public String getFpanSeq() {
        return fpanSeq;
    }

    public String getOtp() {
        return otp;
    }

    public String getAid() {
        return aid;
    }

    public String getDeviceInfo() {
        return deviceInfo;
    }

    public String getNofCardID() {
        return nofCardID;
    }

    public final String getVersion() {
        return version;
    }

    public void setMapPubKeyID(String mapPubKeyID) {
        this.mapPubKeyID = mapPubKeyID;
    }

    public void setEncryptedDEKH(String encryptedDEKH) {
        this.encryptedDEKH = encryptedDEKH;
    }

    public void setKeySessionID(String keySessionID) {
        this.keySessionID = keySessionID;
    }

    public final void setIssuerID(String issuerID) {
        this.issuerID = issuerID;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setMuid(String muid) {
        this.muid = muid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setFpan(String fpan) {
        this.fpan = fpan;
    }

    public void setFpanExp(String fpanExp) {
        this.fpanExp = fpanExp;
    }

    public void setFpanSeq(String fpanSeq) {
        this.fpanSeq = fpanSeq;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setNofCardID(String nofCardID) {
        this.nofCardID = nofCardID;
    }
}
