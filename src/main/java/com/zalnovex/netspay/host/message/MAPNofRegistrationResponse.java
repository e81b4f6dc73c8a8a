/*
 * Models the reply to a registration request as Gson reads it from JSON. Alongside the PIN flag,
 * key session id, provisioning key, server random and customer info id, it carries the card, token
 * and transaction fields that MAPNofRegistrationPinResponse also has. getEncryptedTlv and
 * getTlvSign each walk tokenData and copy one MAPTokenData field into a fresh list. tokenData has
 * no initializer, so it stays null whenever the reply lacks that key, and then getTokenData and
 * both helpers return null. Unlike the PIN response, this class has setters for messageType and
 * version.
 */
package com.zalnovex.netspay.host.message;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class MAPNofRegistrationResponse {
    /**
     * Gson replaces this default with the reply's own value. setMessageType and setVersion let
     * callers overwrite both fields as well.
     */
    @SerializedName("messageType")
    public String messageType = MESSAGE_TYPE;
    @SerializedName("version")
    public String version = VERSION;
    public static final String MESSAGE_TYPE = "nofRegistrationResponse";
    public static final String VERSION = "1.0";
    @SerializedName("respCode")
    public String respCode;
    @SerializedName("error")
    public String error;
    /**
     * The flag is kept as a string rather than a boolean, so callers compare its text. Nothing
     * here parses it.
     */
    @SerializedName("isPinRequired")
    public String isPinRequired;
    @SerializedName("keySessionId")
    public String keySessionId;
    @SerializedName("netsPubKeyProvisioning")
    public String netsPubKeyProvisioning;
    @SerializedName("serverRandomNum")
    public String serverRandomNum;
    @SerializedName("customerInfoId")
    public String customerInfoId;
    @SerializedName("nofCardID")
    public String nofCardID;
    /**
     * This field is an int, so a reply without the key decodes to 0. A missing ttl also decodes to
     * 0.
     */
    @SerializedName("numTokensPerDownload")
    public int numTokensPerDownload;
    /**
     * There is no default list here. The field stays null until Gson finds a tokenData key or
     * setTokenData is called. Code that iterates getTokenData must therefore check for null,
     * unlike with MAPNofRegistrationPinResponse, where the list starts empty.
     */
    @SerializedName("tokenData")
    public List<MAPTokenData> tokenData;
    @SerializedName("ttl")
    public int ttl;
    @SerializedName("authCode")
    public String authCode;
    @SerializedName("procCode")
    public String procCode;
    @SerializedName("nofTid")
    public String nofTid;
    @SerializedName("rrn")
    public String rrn;
    @SerializedName("netsBizDate")
    public String netsBizDate;
    @SerializedName("nofRegDate")
    public String nofRegDate;
    @SerializedName("nofRegTime")
    public String nofRegTime;
    @SerializedName("amt")
    public String amt;
    @SerializedName("fpanLast4Digits")
    public String fpanLast4Digits;
    @SerializedName("issuerId")
    public String issuerId;

    public MAPNofRegistrationResponse() {
    }

    public String getAmt() {
        return this.amt;
    }

    public String getAuthCode() {
        return this.authCode;
    }

    public String getCustomerInfoId() {
        return this.customerInfoId;
    }

    /**
     * Produces a new list in tokenData order and drops tokens whose encryptedTLV is null. For
     * example, two tokens that both lack it give an empty list, not null, while a null or empty
     * tokenData gives null. Reading the field of a null element inside tokenData throws
     * NullPointerException.
     */
    public ArrayList<String> getEncryptedTlv() {
        if (this.tokenData == null || this.tokenData.size() == 0) {
            return null;
        } else {
            ArrayList<String> encryptedTlvList = new ArrayList<>();

            for (MAPTokenData mapTokenData : this.tokenData) {
                if (mapTokenData.encryptedTLV != null) {
                    encryptedTlvList.add(mapTokenData.encryptedTLV);
                }
            }

            return encryptedTlvList;
        }
    }

    public String getError() {
        return this.error;
    }

    public String getFpanLast4Digits() {
        return this.fpanLast4Digits;
    }

    public String getIsPinRequired() {
        return this.isPinRequired;
    }

    public String getIssuerId() {
        return this.issuerId;
    }

    public String getKeySessionId() {
        return this.keySessionId;
    }

    public String getMessageType() {
        return this.messageType;
    }

    public String getNetsBizDate() {
        return this.netsBizDate;
    }

    public String getNetsPubKeyProvisioning() {
        return this.netsPubKeyProvisioning;
    }

    public String getNofCardID() {
        return this.nofCardID;
    }

    public String getNofRegDate() {
        return this.nofRegDate;
    }

    public String getNofRegTime() {
        return this.nofRegTime;
    }

    public String getNofTid() {
        return this.nofTid;
    }

    public int getNumTokensPerDownload() {
        return this.numTokensPerDownload;
    }

    public String getProcCode() {
        return this.procCode;
    }

    public String getRespCode() {
        return this.respCode;
    }

    public String getRrn() {
        return this.rrn;
    }

    public String getServerRandomNum() {
        return this.serverRandomNum;
    }

    public ArrayList<String> getTlvSign() {
        // Null when tokenData is null or empty. Null tlvSign
        // values are dropped, so the count can be below tokenData's size.
        if (this.tokenData == null || this.tokenData.size() == 0) {
            return null;
        } else {
            ArrayList<String> tlvSignList = new ArrayList<>();

            for (MAPTokenData mapTokenData : this.tokenData) {
                if (mapTokenData.tlvSign != null) {
                    tlvSignList.add(mapTokenData.tlvSign);
                }
            }

            return tlvSignList;
        }
    }

    /**
     * Returns the stored list itself, which may be null. Edits made through it change what
     * getEncryptedTlv and getTlvSign return.
     */
    public List<MAPTokenData> getTokenData() {
        return this.tokenData;
    }

    public int getTtl() {
        return this.ttl;
    }

    public String getVersion() {
        return this.version;
    }

    public void setAmt(String amt) {
        this.amt = amt;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public void setCustomerInfoId(String customerInfoId) {
        this.customerInfoId = customerInfoId;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setFpanLast4Digits(String fpanLast4Digits) {
        this.fpanLast4Digits = fpanLast4Digits;
    }

    public void setIsPinRequired(String isPinRequired) {
        this.isPinRequired = isPinRequired;
    }

    public void setIssuerId(String issuerId) {
        this.issuerId = issuerId;
    }

    public void setKeySessionId(String keySessionId) {
        this.keySessionId = keySessionId;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public void setNetsBizDate(String netsBizDate) {
        this.netsBizDate = netsBizDate;
    }

    public void setNetsPubKeyProvisioning(String netsPubKeyProvisioning) {
        this.netsPubKeyProvisioning = netsPubKeyProvisioning;
    }

    public void setNofCardID(String nofCardID) {
        this.nofCardID = nofCardID;
    }

    public void setNofRegDate(String nofRegDate) {
        this.nofRegDate = nofRegDate;
    }

    public void setNofRegTime(String nofRegTime) {
        this.nofRegTime = nofRegTime;
    }

    public void setNofTid(String nofTid) {
        this.nofTid = nofTid;
    }

    public void setNumTokensPerDownload(int numTokensPerDownload) {
        this.numTokensPerDownload = numTokensPerDownload;
    }

    public void setProcCode(String procCode) {
        this.procCode = procCode;
    }

    public void setRespCode(String respCode) {
        this.respCode = respCode;
    }

    public void setRrn(String rrn) {
        this.rrn = rrn;
    }

    public void setServerRandomNum(String serverRandomNum) {
        this.serverRandomNum = serverRandomNum;
    }

    public void setTokenData(List<MAPTokenData> tokenData) {
        this.tokenData = tokenData;
    }

    public void setTtl(int ttl) {
        this.ttl = ttl;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Each string field is placed in single quotes, so a null string shows as 'null'. The ints and
     * the token list print unquoted, and the list is rendered through its own toString.
     */
    public String toDebugString() {
        return "MAPNofRegistrationResponse{\nmessageType='" + this.messageType + "'\nversion='" + this.version + "'\nrespCode='" + this.respCode + "'\nerror='" + this.error + "'\nisPinRequired='" + this.isPinRequired + "'\nkeySessionId='" + this.keySessionId + "'\nnetsPubKeyProvisioning='" + this.netsPubKeyProvisioning + "'\nserverRandomNum='" + this.serverRandomNum + "'\ncustomerInfoId='" + this.customerInfoId + "'\nnofCardID='" + this.nofCardID + "'\nnumTokensPerDownload=" + this.numTokensPerDownload + "\ntokenData=" + this.tokenData + "\nttl=" + this.ttl + "\nauthCode='" + this.authCode + "'\nprocCode='" + this.procCode + "'\nnofTid='" + this.nofTid + "'\nrrn='" + this.rrn + "'\nnetsBizDate='" + this.netsBizDate + "'\nnofRegDate='" + this.nofRegDate + "'\nnofRegTime='" + this.nofRegTime + "'\namt='" + this.amt + "'\nfpanLast4Digits='" + this.fpanLast4Digits + "'\nissuerId='" + this.issuerId + "'\n" + "}";
    }
}
