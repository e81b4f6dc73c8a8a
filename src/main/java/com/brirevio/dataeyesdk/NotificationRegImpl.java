package com.brirevio.dataeyesdk;

import android.content.Context;
import android.content.Intent;

import com.brirevio.vpn.PrefsStore;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.UUID;

/**
 * Registers the device's push token (extra "token"; else the installation id) with the offers
 * server, keeps the topic the server puts it in, and notes when it registered.
 */
class NotificationRegImpl {

    private final Context context;

    NotificationRegImpl(Context context) {
        this.context = context;
    }

    void handleIntent(Intent intent) {
        Context app = context.getApplicationContext();
        // With no intent or no "token" extra, the installation id is used. It is generated once
        // and kept, so later registrations send the same value.
        String token = intent == null ? null : intent.getStringExtra("token");
        if (token == null) {
            token = VpnController.prefs(app).getString("installation", null);
            if (token == null) {
                token = UUID.randomUUID().toString();
                VpnController.prefs(app).edit().putString("installation", token).apply();
            }
        }
        try {
            // The server base comes from a system property; "/register" is appended to it.
            HttpURLConnection conn = (HttpURLConnection) new URL(System.getProperty(DataEyeStore.SERVER_URL_SETTING) + "/register").openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(new JSONObject().put("token", token).toString().getBytes(StandardCharsets.UTF_8));
            }
            // "\\A" makes the whole body one token. A failing HTTP status makes getInputStream
            // throw, which lands in the catch.
            JSONObject answer = new JSONObject(new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A").next());
            String topicId = answer.getString("topicId");
            // With no "topicName", the topic is named by its id.
            String topicName = answer.optString("topicName", topicId);
            VpnController.prefs(app).edit().putString("topic_id", topicId).putString("topic_name", topicName).apply();
            new NotificationMgrImpl(app).addTopic(topicId, topicName);
            PrefsStore.init(app);
            // The time is recorded only after everything above succeeded. Any failure goes to
            // onError and leaves the previous time.
            PrefsStore.put("lf.de.last_reg", System.currentTimeMillis());
        } catch (Exception e) {
            CallbackHub.onError(e);
        }
    }
}
