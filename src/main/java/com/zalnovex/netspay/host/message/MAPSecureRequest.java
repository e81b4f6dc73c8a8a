package com.zalnovex.netspay.host.message;

import com.google.gson.annotations.SerializedName;

/**
 * Envelope of a secure message: the session it belongs to and the JWE payload.
 */
public class MAPSecureRequest {

    /**
     * Gson reads and writes these fields by the annotated JSON names, not by the Java field names.
     */
    @SerializedName("applicationID")
    public String applicationID;

    @SerializedName("sessionID")
    public String sessionID;

    /**
     * The JSON key is "instanceID" while the field and accessors say instanceId; only the
     * annotation decides the wire name.
     */
    @SerializedName("instanceID")
    public String instanceId;

    @SerializedName("payload")
    public String payload;

    public String getApplicationID() {
        return applicationID;
    }

    public void setApplicationID(String applicationID) {
        this.applicationID = applicationID;
    }

    public String getSessionID() {
        return sessionID;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }
}
