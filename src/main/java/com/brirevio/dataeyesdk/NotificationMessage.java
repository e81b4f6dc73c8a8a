package com.brirevio.dataeyesdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A message of the inbox. Status 0 is unread, 1 read.
 */
public class NotificationMessage {

    /**
     * setStatus changes this object in place, so toJson returns the changed state.
     */
    private final JSONObject json;

    NotificationMessage(JSONObject json) {
        this.json = json;
    }

    JSONObject toJson() {
        return json;
    }

    void setStatus(int status) {
        try {
            json.put("status", status);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getId() { return json.optString("id"); }
    /**
     * null when the key is missing.
     */
    public String getData() { return json.optString("data", null); }
    /**
     * 0 when the time is missing.
     */
    public long getTime() { return json.optLong("time"); }
    public int getStatus() { return json.optInt("status"); }
    public int getFeedbackStatus() { return json.optInt("feedbackStatus"); }
    public String getTopic() { return json.optString("topic", null); }
    public String getTitle() { return json.optString("title", null); }
    public String getSummary() { return json.optString("summary", null); }
    public int getDisplay() { return json.optInt("display"); }
}
