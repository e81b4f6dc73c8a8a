package com.zalnovex.netspay.host.message;

import com.google.gson.annotations.SerializedName;

/**
 * Registers the wallet user (email and phone) with the host.
 */
public class MAPRegisterRequest {

    @SerializedName("messageType")
    public String messageType;

    @SerializedName("version")
    public String version;

    /**
     * The Java field is instanceId but the JSON key is instanceID, so keep the annotation when
     * renaming.
     */
    @SerializedName("instanceID")
    public String instanceId;

    /**
     * email and phone are sent as given, with no format check here.
     */
    @SerializedName("email")
    public String email;

    @SerializedName("phone")
    public String phone;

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

    public String getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
