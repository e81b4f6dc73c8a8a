package com.quamera.nofsdk.model;

import com.google.gson.annotations.SerializedName;

/**
 * One RSA public key: its id, with exponent and modulus as hex strings.
 */
public class PublicKeyComponent {

    /**
     * The serialized names match the field names, so renaming a field keeps its JSON key.
     */
    @SerializedName("id")
    public String id;
    @SerializedName("exponent")
    public String exponent;
    @SerializedName("modulus")
    public String modulus;

    /**
     * Values are stored as given, with no hex or null check.
     */
    public PublicKeyComponent(String id, String exponent, String modulus) {
        this.id = id;
        this.exponent = exponent;
        this.modulus = modulus;
    }

    public String getId() {
        return id;
    }

    public String getExponent() {
        return exponent;
    }

    public String getModulus() {
        return modulus;
    }
}
