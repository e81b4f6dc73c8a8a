/*
 * Holds a key provisioning request as public fields that Gson maps to the JSON keys named in the
 * annotations. messageType and version start with fixed values but, unlike in the account
 * verification request, they have setters, so a caller can change them before serializing. A
 * caller creates an instance, fills the key material, customer and session fields, and serializes
 * it. The class checks none of these values.
 */
package com.zalnovex.netspay.host.message;

import com.google.gson.annotations.SerializedName;

public class MAPKeyProvisioningRequest {
    @SerializedName("messageType")
    public String messageType = "keyProvisioningRequest";
    @SerializedName("version")
    public String version = "1.0";
    @SerializedName("encryptedDEK")
    public String encryptedDEK;
    @SerializedName("kcv")
    public String kcv;
    @SerializedName("uid")
    public String uid;
    /**
     * The Java name says last digits while the JSON key is "cardPAN". The class neither truncates
     * nor checks the value, so it sends whatever string the caller set.
     */
    @SerializedName("cardPAN")
    public String cardPANLastDigits;
    @SerializedName("customerId")
    public String customerId;
    @SerializedName("customerIdType")
    public String customerIdType;
    @SerializedName("customerIdCountry")
    public String customerIdCountry;
    /**
     * Stays null unless set. Under Gson's default settings, null fields are left out of the JSON
     * entirely rather than written as null.
     */
    @SerializedName("sessionID")
    public String sessionID;
    @SerializedName("issuerID")
    public String issuerID;
    @SerializedName("mapPubKeyId")
    public String mapPubKeyId;


    public String getCardPANLastDigits() {
        return cardPANLastDigits;
    }

    public String getCustomerId() {
        return customerId;
    }

    public String getCustomerIdCountry() {
        return customerIdCountry;
    }

    public String getCustomerIdType() {
        return customerIdType;
    }

    public String getEncryptedDEK() {
        return encryptedDEK;
    }

    public String getIssuerID() {
        return issuerID;
    }

    /**
     * These accessors spell KCV and UID in capitals while the fields are lower-case. Serialization
     * goes by field and annotation, not by method names.
     */
    public String getKCV() {
        return kcv;
    }

    public String getMapPubKeyId() {
        return mapPubKeyId;
    }

    public String getMessageType() {
        return messageType;
    }

    public String getSessionID() {
        return sessionID;
    }

    public String getUID() {
        return uid;
    }

    public String getVersion() {
        return version;
    }

    public void setCardPANLastDigits(String cardPANLastDigits) {
        this.cardPANLastDigits = cardPANLastDigits;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public void setCustomerIdCountry(String customerIdCountry) {
        this.customerIdCountry = customerIdCountry;
    }

    public void setCustomerIdType(String customerIdType) {
        this.customerIdType = customerIdType;
    }

    public void setEncryptedDEK(String encryptedDEK) {
        this.encryptedDEK = encryptedDEK;
    }

    public void setIssuerID(String issuerID) {
        this.issuerID = issuerID;
    }

    public void setKCV(String kcv) {
        this.kcv = kcv;
    }

    public void setMapPubKeyId(String mapPubKeyId) {
        this.mapPubKeyId = mapPubKeyId;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    public void setUID(String uid) {
        this.uid = uid;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
