/*
 * Models the reply to the PIN registration request as Gson decodes it from JSON. Besides the flat
 * result fields, it holds a list of MAPTokenData entries. getEncryptedTlv and getTlvSign each walk
 * that list and copy one field of every token into a new list of strings. Because tokenData starts
 * as an empty list, a reply without a tokenData key leaves it empty rather than null, and both
 * helpers then return null. toDebugString renders every instance field as one multi-line string.
 */
package com.zalnovex.netspay.host.message;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class MAPNofRegistrationPinResponse {
    /**
     * This starts as the class constant, but Gson replaces it with the messageType the reply
     * carries. getMessageType therefore reports the received value, which need not be
     * "nofRegistrationPinResponse".
     */
    @SerializedName("messageType")
    public String messageType = MESSAGE_TYPE;
    @SerializedName("version")
    public String version = VERSION;
    public static final String MESSAGE_TYPE = "nofRegistrationPinResponse";
    public static final String VERSION = "1.0";
    /**
     * This field is a primitive, so a reply without the key leaves it 0, never null. The same
     * holds for ttl.
     */
    @SerializedName("numTokensPerDownload")
    public int numTokensPerDownload;
    /**
     * Each instance gets its own empty list. Only setTokenData(null) makes the field null, and
     * both helper methods treat that the same as an empty list.
     */
    @SerializedName("tokenData")
    public List<MAPTokenData> tokenData = new ArrayList<>();
    @SerializedName("ttl")
    public int ttl;
    @SerializedName("respCode")
    public String respCode;
    @SerializedName("error")
    public String error;
    @SerializedName("nofCardID")
    public String nofCardID;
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

    public MAPNofRegistrationPinResponse() {
    }

    public String getAmt() {
        return this.amt;
    }

    public String getAuthCode() {
        return this.authCode;
    }

    /**
     * Builds a new list on each call, in tokenData order, and skips tokens whose encryptedTLV is
     * null. It returns null when there are no tokens. When tokens exist but none has encryptedTLV,
     * it returns an empty list instead. Reading the field of a null element inside tokenData
     * throws NullPointerException.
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

    public String getIssuerId() {
        return this.issuerId;
    }

    public String getMessageType() {
        return this.messageType;
    }

    public String getNetsBizDate() {
        return this.netsBizDate;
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

    public ArrayList<String> getTlvSign() {
        // Returns null only when there is no token data, matching getEncryptedTlv.
        // With 3 tokens of which one lacks tlvSign, the list has 2 entries.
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
     * Returns the stored list itself, not a copy. Changes made through it show up in
     * getEncryptedTlv and getTlvSign.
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

    public void setError(String error) {
        this.error = error;
    }

    public void setFpanLast4Digits(String fpanLast4Digits) {
        this.fpanLast4Digits = fpanLast4Digits;
    }

    public void setIssuerId(String issuerId) {
        this.issuerId = issuerId;
    }

    public void setNetsBizDate(String netsBizDate) {
        this.netsBizDate = netsBizDate;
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

    public void setTokenData(List<MAPTokenData> tokenData) {
        this.tokenData = tokenData;
    }

    public void setTtl(int ttl) {
        this.ttl = ttl;
    }

    /**
     * String fields are wrapped in single quotes, so a null string prints as 'null'. The two ints
     * print bare. tokenData appears through the list's own toString, so each entry shows whatever
     * MAPTokenData's toString produces.
     */
    public String toDebugString() {
        return "MAPNofRegistrationPinResponse{\nmessageType='" + this.messageType + "'\nversion='" + this.version + "'\nrespCode='" + this.respCode + "'\nerror='" + this.error + "'\nnofCardID='" + this.nofCardID + "'\nnumTokensPerDownload=" + this.numTokensPerDownload + "\ntokenData=" + this.tokenData + "\nttl=" + this.ttl + "\nauthCode='" + this.authCode + "'\nprocCode='" + this.procCode + "'\nnofTid='" + this.nofTid + "'\nrrn='" + this.rrn + "'\nnetsBizDate='" + this.netsBizDate + "'\nnofRegDate='" + this.nofRegDate + "'\nnofRegTime='" + this.nofRegTime + "'\namt='" + this.amt + "'\nfpanLast4Digits='" + this.fpanLast4Digits + "'\nissuerId='" + this.issuerId + "'\n" + "'";
    }
}
