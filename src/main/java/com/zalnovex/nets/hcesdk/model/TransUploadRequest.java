package com.zalnovex.nets.hcesdk.model;

/**
 * One transaction to upload to the host.
 */
public class TransUploadRequest {

    /**
     * Every String field is null and amount is 0 until set.
     */
    public String issuerID;
    public String cardID;
    /**
     * datetime is free text in whatever format the caller sets.
     */
    public String datetime;
    public long amount;
    /**
     * The EMV values are kept as strings and passed on unchanged.
     */
    public String atc;
    public String cryptogram;
    public String cryptogramInformationData;
    public String currencyCode;
    /**
     * This field is unpredictableNo here but unpredictableNumber in Transaction, so copying
     * between them needs an explicit mapping.
     */
    public String unpredictableNo;

    public String getIssuerID() {
        return issuerID;
    }

    public void setIssuerID(String issuerID) {
        this.issuerID = issuerID;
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

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public String getAtc() {
        return atc;
    }

    public void setAtc(String atc) {
        this.atc = atc;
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

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getUnpredictableNo() {
        return unpredictableNo;
    }

    public void setUnpredictableNo(String unpredictableNo) {
        this.unpredictableNo = unpredictableNo;
    }
}
