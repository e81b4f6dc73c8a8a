/*
 * Gson-mapped entry in the tokenData list of MAPProvisioningResponse, holding one encrypted TLV
 * string and its signature.
 */
package com.zalnovex.netspay.host.message;

import com.google.gson.annotations.SerializedName;

public class Token {

    @SerializedName("encryptedTLV")
    public String encryptedTLV;

    /**
     * The field is named TLVSign, but the JSON key is "tlvSign", the same key MAPTokenData uses.
     */
    @SerializedName("tlvSign")
    public String TLVSign;

    public String getEncryptedTLV() {
        return encryptedTLV;
    }

    public void setEncryptedTLV(String encryptedTLV) {
        this.encryptedTLV = encryptedTLV;
    }

    public String getTLVSign() {
        return TLVSign;
    }

    public void setTLVSign(String tlvSign) {
        this.TLVSign = tlvSign;
    }
}
