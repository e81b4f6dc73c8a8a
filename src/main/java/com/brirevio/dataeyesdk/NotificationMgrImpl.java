package com.brirevio.dataeyesdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.brirevio.vpn.notification.NotificationPayload;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The message inbox and the topics, kept in the SDK preferences as JSON.
 */
class NotificationMgrImpl {

    /**
     * Shared by every instance. Readers copy it into a local first, so a concurrent
     * setCallback(null) cannot clear it between the null check and the call.
     */
    private static volatile NotificationMgr.NotificationCallback callback;

    private final Context context;

    NotificationMgrImpl(Context context) {
        this.context = context;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("dataeye_inbox", Context.MODE_PRIVATE);
    }

    /**
     * A missing key reads as "[]". Stored text that does not parse reads as empty, and the next
     * save overwrites it.
     */
    private JSONArray array(String key) {
        try {
            return new JSONArray(prefs().getString(key, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    /**
     * Reads preferences fresh on every call. Changes to the returned list are not stored until
     * save.
     */
    synchronized ArrayList<NotificationMessage> loadMessages() {
        ArrayList<NotificationMessage> messages = new ArrayList<>();
        JSONArray stored = array("messages");
        for (int i = 0; i < stored.length(); i++) {
            messages.add(new NotificationMessage(stored.optJSONObject(i)));
        }
        return messages;
    }

    /**
     * commit() writes synchronously, so the store already holds the new list when the callback
     * hears the counts. Status 0 counts as unread. The callback runs on the caller's thread while
     * the lock is held.
     */
    private synchronized void save(ArrayList<NotificationMessage> messages) {
        JSONArray stored = new JSONArray();
        int unread = 0;
        for (NotificationMessage message : messages) {
            stored.put(message.toJson());
            if (message.getStatus() == 0) unread++;
        }
        prefs().edit().putString("messages", stored.toString()).commit();
        NotificationMgr.NotificationCallback cb = callback;
        if (cb != null) cb.onCountChanged(unread, messages.size());
    }

    /**
     * Works on a fresh snapshot. The first message with the id wins; null when none has it.
     */
    NotificationMessage loadMessage(String id) {
        for (NotificationMessage message : loadMessages()) {
            if (message.getId().equals(id)) return message;
        }
        return null;
    }

    synchronized void updateStatus(String id, int status) {
        // Every message with the id gets the status. save runs even when nothing matched, so
        // onCountChanged fires anyway, before onStateChanged.
        ArrayList<NotificationMessage> messages = loadMessages();
        for (NotificationMessage message : messages) {
            if (message.getId().equals(id)) message.setStatus(status);
        }
        save(messages);
        NotificationMgr.NotificationCallback cb = callback;
        if (cb != null) cb.onStateChanged();
    }

    synchronized void remove(String id) {
        ArrayList<NotificationMessage> messages = loadMessages();
        // Walks backwards so a removal does not shift indices still to visit. Every duplicate of
        // the id goes.
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (messages.get(i).getId().equals(id)) messages.remove(i);
        }
        save(messages);
    }

    int unreadCount() {
        int unread = 0;
        for (NotificationMessage message : loadMessages()) {
            if (message.getStatus() == 0) unread++;
        }
        return unread;
    }

    /**
     * Puts a message that came by push into the inbox, unless the user opted out of its topic.
     */
    synchronized boolean add(JSONObject message, NotificationPayload payload) {
        // A message without "topic" compares as "" and so is refused only by an opted-out topic
        // with an empty id.
        for (Topic topic : loadTopics()) {
            if (topic.optout && topic.id.equals(message.optString("topic"))) return false;
        }
        ArrayList<NotificationMessage> messages = loadMessages();
        messages.add(new NotificationMessage(message));
        save(messages);
        NotificationMgr.NotificationCallback cb = callback;
        if (cb != null) cb.onPayloadReceived(payload);
        return true;
    }

    synchronized ArrayList<Topic> loadTopics() {
        ArrayList<Topic> topics = new ArrayList<>();
        JSONArray stored = array("topics");
        for (int i = 0; i < stored.length(); i++) {
            JSONObject t = stored.optJSONObject(i);
            topics.add(new Topic(t.optString("id"), t.optString("name"), t.optBoolean("optout")));
        }
        return topics;
    }

    synchronized void addTopic(String id, String name) throws JSONException {
        JSONArray stored = array("topics");
        // An id already present leaves its name and opt-out as they are.
        for (int i = 0; i < stored.length(); i++) {
            if (stored.getJSONObject(i).optString("id").equals(id)) return;
        }
        stored.put(new JSONObject().put("id", id).put("name", name).put("optout", false));
        prefs().edit().putString("topics", stored.toString()).commit();
    }

    /**
     * Returns false when no topic has the id. Only the first match is changed.
     */
    synchronized boolean setOptout(String id, boolean optout) {
        JSONArray stored = array("topics");
        for (int i = 0; i < stored.length(); i++) {
            JSONObject t = stored.optJSONObject(i);
            if (t.optString("id").equals(id)) {
                try {
                    t.put("optout", optout);
                } catch (JSONException e) {
                    return false;
                }
                prefs().edit().putString("topics", stored.toString()).commit();
                return true;
            }
        }
        return false;
    }

    void setCallback(NotificationMgr.NotificationCallback cb) {
        callback = cb;
    }
}
