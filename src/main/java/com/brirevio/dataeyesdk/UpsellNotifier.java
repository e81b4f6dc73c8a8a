package com.brirevio.dataeyesdk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Posts the upsell notification of an offer, which opens the offer's upsell dialog, and takes it
 * away.
 */
class UpsellNotifier {

    /**
     * The same id is used for notify, cancel and the PendingIntent request code. Only one upsell
     * notification exists at a time; a new one replaces the old.
     */
    static final int NOTIFICATION_ID = 0xDA7A;
    private static final String CHANNEL = "dataeye_upsell";

    static void show(Context context, OfferData offer) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // NotificationChannel needs API 26. Creating a channel that already exists does not change
        // its importance.
        nm.createNotificationChannel(new NotificationChannel(CHANNEL,
                context.getString(context.getResources().getIdentifier("dataeye_upsell_channel", "string", context.getPackageName())),
                NotificationManager.IMPORTANCE_DEFAULT));
        Intent intent = new Intent(context, DummyActivity.class)
                .putExtra("target", "upsell")
                .putExtra("oid", offer.getId())
                .putExtra("on", offer.getName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Notification notification = new Notification.Builder(context, CHANNEL)
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle(offer.getName())
                .setContentText(offer.getDescription())
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, NOTIFICATION_ID, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build();
        nm.notify(NOTIFICATION_ID, notification);
    }

    static void cancel(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
    }
}
