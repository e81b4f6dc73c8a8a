package com.brirevio.dataeyesdk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.brirevio.vpn.notification.NotificationPayload;

import org.json.JSONObject;

/**
 * A push message: its data (id, title, summary, topic, data, display) goes into the inbox, and a
 * message with display 1 is also shown as a notification.
 */
class GcmMessageImpl {

    private static final String CHANNEL = "dataeye_messages";

    private final Context context;

    GcmMessageImpl(Context context) {
        this.context = context;
    }

    void handleMessage(String from, Bundle data) {
        try {
            JSONObject message = new JSONObject()
                    .put("id", data.getString("id", String.valueOf(System.currentTimeMillis())))
                    .put("title", data.getString("title"))
                    .put("summary", data.getString("summary"))
                    .put("topic", data.getString("topic"))
                    .put("data", data.getString("data"))
                    .put("display", Integer.parseInt(data.getString("display", "0")))
                    .put("time", System.currentTimeMillis())
                    .put("status", 0)
                    .put("feedbackStatus", 0);
            NotificationMgrImpl inbox = new NotificationMgrImpl(context.getApplicationContext());
            // Shown only when the inbox accepted the message and display is 1.
            if (inbox.add(message, new NotificationPayload(from, data)) && message.getInt("display") == 1) {
                NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Creating a channel that already exists changes nothing but its name.
                // NotificationChannel needs API 26.
                nm.createNotificationChannel(new NotificationChannel(CHANNEL,
                        context.getString(context.getResources().getIdentifier("dataeye_messages_channel", "string", context.getPackageName())),
                        NotificationManager.IMPORTANCE_DEFAULT));
                // The notification id comes from the message id, so a message with the same id
                // replaces the shown notification.
                nm.notify(message.getString("id").hashCode(), new Notification.Builder(context, CHANNEL)
                        .setSmallIcon(android.R.drawable.stat_notify_chat)
                        .setContentTitle(message.optString("title"))
                        .setContentText(message.optString("summary"))
                        .setAutoCancel(true)
                        .build());
            }
        } catch (Exception e) {
            CallbackHub.onError(e);
        }
    }
}
