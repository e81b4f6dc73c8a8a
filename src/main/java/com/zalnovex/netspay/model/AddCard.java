/*
 * Holds one card's details as a mutable bean whose public fields Gson maps through the
 * @SerializedName keys. The getters and setters only read and write those same fields. toString
 * and clone each work with a subset of them.
 */
package com.zalnovex.netspay.model;

import android.graphics.drawable.Drawable;

import com.google.gson.annotations.SerializedName;

public class AddCard {

    /**
     * Holds the class's fully qualified name as a string constant; no code in this class reads it.
     */
    public static final String LOGTAG = "com.zalnovex.netspay.model.AddCard";

    @SerializedName("bin")
    public String bin;
    @SerializedName("cardID")
    public String cardID;
    @SerializedName("cardImage")
    public Drawable cardImage;
    /**
     * The JSON key is cardFaceIndex with a capital F, while the field and its accessors use
     * cardfaceIndex. Renaming the field is harmless to parsing, but changing the annotation
     * changes the key that is read and written.
     */
    @SerializedName("cardFaceIndex")
    public String cardfaceIndex;
    @SerializedName("cvv2")
    public String cvv2;
    @SerializedName("expiry")
    public String expiry;
    @SerializedName("issuerID")
    public String issuerID;
    @SerializedName("maskedPAN")
    public String maskedPAN;
    @SerializedName("pan")
    public String pan;

    public String getBin() {
        return bin;
    }

    public String getCardID() {
        return cardID;
    }

    public Drawable getCardImage() {
        return cardImage;
    }

    public String getCardfaceIndex() {
        return cardfaceIndex;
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

    public String getMaskedPAN() {
        return maskedPAN;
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

    public void setCardImage(Drawable cardImage) {
        this.cardImage = cardImage;
    }

    public void setCardfaceIndex(String cardfaceIndex) {
        this.cardfaceIndex = cardfaceIndex;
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

    public void setMaskedPAN(String maskedPAN) {
        this.maskedPAN = maskedPAN;
    }

    public void setPan(String pan) {
        this.pan = pan;
    }

    /**
     * Prints only maskedPAN, cardfaceIndex, cardID and cardImage, so pan, cvv2, expiry, bin and
     * issuerID never appear in the string. cardImage is rendered through the Drawable's own
     * toString.
     */
    @Override
    public String toString() {
        return "AddCard{" +
                "maskedPAN='" + maskedPAN + '\'' +
                ", cardfaceIndex='" + cardfaceIndex + '\'' +
                ", cardID='" + cardID + '\'' +
                ", cardImage='" + cardImage + '\'' +
                '}';
    }

    /**
     * Builds a new AddCard through the setters and never calls Object.clone, so Cloneable is not
     * needed. Only cardfaceIndex, cardID, cardImage, maskedPAN and issuerID are copied, which
     * leaves bin, cvv2, expiry and pan null in the copy. The Drawable reference is shared with the
     * original rather than duplicated.
     */
    @Override
    public AddCard clone(){
        AddCard addCard = new AddCard();
        addCard.setCardfaceIndex(this.getCardfaceIndex());
        addCard.setCardID(this.getCardID());
        addCard.setCardImage(this.getCardImage());
        addCard.setMaskedPAN(this.getMaskedPAN());
        addCard.setIssuerID(this.getIssuerID());
        return addCard;
    }
}
