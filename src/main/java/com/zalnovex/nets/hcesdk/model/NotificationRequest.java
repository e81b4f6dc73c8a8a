package com.zalnovex.nets.hcesdk.model;

import java.util.HashMap;

/**
 * A push notification handed to the SDK: its message type and named parameters.
 */
public class NotificationRequest {

    public String messageType;
    /**
     * Filled through addParameter; a later value under the same name replaces the earlier one.
     */
    public HashMap<String, Object> parameters = new HashMap<>();

    public NotificationRequest(String messageType) {
        this.messageType = messageType;
    }

    public void addParameter(String name, Object value) {
        parameters.put(name, value);
    }

    /**
     * Returns null both for an absent name and for a name stored with a null value.
     */
    public Object getParameter(String name) {
        return parameters.get(name);
    }

    public String getMessageType() {
        return messageType;
    }
}
