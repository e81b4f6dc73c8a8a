/*
 * Gson-mapped pair of an encrypted TLV string and its signature, using the same JSON keys as Token
 * but the conventional field name tlvSign.
 */
package com.zalnovex.netspay.host.message;

import com.google.gson.annotations.SerializedName;

public class MAPTokenData {

    @SerializedName("encryptedTLV")
    public String encryptedTLV;

    @SerializedName("tlvSign")
    public String tlvSign;

    public MAPTokenData() {
    }

    public String getEncryptedTLV() {
        return encryptedTLV;
    }

    public void setEncryptedTLV(String encryptedTLV) {
        this.encryptedTLV = encryptedTLV;
    }

    public String getTlvSign() {
        return tlvSign;
    }

    public void setTlvSign(String tlvSign) {
        this.tlvSign = tlvSign;
    }

    /**
     * Prints both fields in full, so the output contains whatever encryptedTLV and tlvSign hold.
     */
    @Override
    public String toString() {
        return "MAPTokenData{" +
                "encryptedTLV='" + encryptedTLV + '\'' +
                ", tlvSign='" + tlvSign + '\'' +
                '}';
    }

}
