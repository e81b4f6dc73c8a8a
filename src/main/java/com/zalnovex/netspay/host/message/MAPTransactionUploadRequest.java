/*
 * Gson-mapped request describing one card transaction. It carries identifiers for the instance,
 * issuer, user and card, then the transaction datetime, atc, amount, currency, cryptogram data and
 * unpredictable number. Every field starts unset, so the caller fills messageType, version and the
 * rest through the setters before serialization.
 */
package com.zalnovex.netspay.host.message;

import com.google.gson.annotations.SerializedName;

public class MAPTransactionUploadRequest {

    @SerializedName("messageType")
    public String messageType;

    @SerializedName("version")
    public String version;

    @SerializedName("instanceID")
    public String instanceID;

    @SerializedName("issuerID")
    public String issuerID;

    @SerializedName("uid")
    public String uid;

    @SerializedName("cardID")
    public String cardID;

    /**
     * datetime, atc, currencyCode and unpredictableNo are plain Strings. No format or length is
     * checked here, so they reach the JSON exactly as the caller supplies them.
     */
    @SerializedName("datetime")
    public String datetime;

    @SerializedName("atc")
    public String atc;

    /**
     * amount is the only numeric field and a primitive long, so it serializes as a JSON number and
     * an unset amount goes out as 0. No scaling is applied here; it holds whatever unit the caller
     * uses.
     */
    @SerializedName("amount")
    public long amount;

    @SerializedName("currencyCode")
    public String currencyCode;

    /**
     * cryptogram and cryptogramInformationData are separate Strings; nothing in this class ties
     * one to the other.
     */
    @SerializedName("cryptogram")
    public String cryptogram;

    @SerializedName("cryptogramInformationData")
    public String cryptogramInformationData;

    @SerializedName("unpredictableNo")
    public String unpredictableNo;

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getInstanceID() {
        return instanceID;
    }

    public void setInstanceID(String instanceID) {
        this.instanceID = instanceID;
    }

    public String getIssuerID() {
        return issuerID;
    }

    public void setIssuerID(String issuerID) {
        this.issuerID = issuerID;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getCardID() {
        return cardID;
    }

    public void setCardID(String cardID) {
        this.cardID = cardID;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getAtc() {
        return atc;
    }

    public void setAtc(String atc) {
        this.atc = atc;
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getCryptogram() {
        return cryptogram;
    }

    public void setCryptogram(String cryptogram) {
        this.cryptogram = cryptogram;
    }

    public String getCryptogramInformationData() {
        return cryptogramInformationData;
    }

    public void setCryptogramInformationData(String cryptogramInformationData) {
        this.cryptogramInformationData = cryptogramInformationData;
    }

    public String getUnpredictableNo() {
        return unpredictableNo;
    }

    public void setUnpredictableNo(String unpredictableNo) {
        this.unpredictableNo = unpredictableNo;
    }
}
