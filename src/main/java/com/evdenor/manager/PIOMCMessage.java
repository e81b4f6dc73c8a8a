package com.evdenor.manager;

import java.util.Date;

import org.json.JSONObject;

/**
 * One message of a message centre, as the message server sends it; absent fields are null.
 */
public final class PIOMCMessage {
    private final String id;
    private final String subject;
    private final String message;
    private final String iconUrl;
    private final String messageCenterName;
    private final String deeplinkUrl;
    private final String richMessageHtml;
    private final Date sentTimestamp;
    private final Date expiryTimestamp;

    PIOMCMessage(JSONObject json, String messageCenterName) {
        this.id = string(json, "id");
        this.subject = string(json, "subject");
        this.message = string(json, "message");
        this.iconUrl = string(json, "iconUrl");
        this.messageCenterName = messageCenterName;
        this.deeplinkUrl = string(json, "deeplinkUrl");
        this.richMessageHtml = string(json, "richMessageHtml");
        this.sentTimestamp = json.isNull("sentTimestamp") ? null : new Date(json.optLong("sentTimestamp"));
        this.expiryTimestamp = json.isNull("expiryTimestamp") ? null : new Date(json.optLong("expiryTimestamp"));
    }

    private static String string(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key);
    }

    public String getId() { return id; }
    public String getSubject() { return subject; }
    public String getMessage() { return message; }
    public String getIconUrl() { return iconUrl; }
    public String getMessageCenterName() { return messageCenterName; }
    public String getDeeplinkUrl() { return deeplinkUrl; }
    public String getRichMessageHtml() { return richMessageHtml; }
    public Date getSentTimestamp() { return sentTimestamp; }
    public Date getExpiryTimestamp() { return expiryTimestamp; }
}
