/*
 * Carries a card's identifiers and details along with a cardResult and a cardState, as a plain
 * mutable bean whose public fields Gson maps to the JSON keys in each @SerializedName. Every
 * accessor reads or writes exactly one field with no checks, so any field whose key is absent from
 * parsed JSON stays null.
 */
package com.zalnovex.netspay.model;

import com.google.gson.annotations.SerializedName;

public class ApproveCard {

    @SerializedName("bin")
    public String bin;
    @SerializedName("cardID")
    public String cardID;
    @SerializedName("issuerID")
    public String issuerID;
    @SerializedName("pan")
    public String pan;
    @SerializedName("expiry")
    public String expiry;
    /**
     * cardResult and cardState are free strings here; this class enforces no set of accepted
     * values and does not relate one to the other.
     */
    @SerializedName("cardResult")
    public String cardResult;
    @SerializedName("cvv2")
    public String cvv2;
    @SerializedName("cardState")
    public String cardState;

    public String getBin() {
        return bin;
    }

    public String getCardID() {
        return cardID;
    }

    public String getCardResult() {
        return cardResult;
    }

    public String getCardState() {
        return cardState;
    }

    public String getCvv2() {
        return cvv2;
    }

    public String getExpiry() {
        return expiry;
    }

    public String getIssuerID() {
        return issuerID;
    }

    public String getPan() {
        return pan;
    }

    public void setBin(String bin) {
        this.bin = bin;
    }

    public void setCardID(String cardID) {
        this.cardID = cardID;
    }

    public void setCardResult(String cardResult) {
        this.cardResult = cardResult;
    }

    public void setCardState(String cardState) {
        this.cardState = cardState;
    }

    public void setCvv2(String cvv2) {
        this.cvv2 = cvv2;
    }

    public void setExpiry(String expiry) {
        this.expiry = expiry;
    }

    public void setIssuerID(String issuerID) {
        this.issuerID = issuerID;
    }

    public void setPan(String pan) {
        this.pan = pan;
    }
}
