package com.brirevio.vpn.notification;

import android.os.Bundle;

/**
 * A push message as it arrived: its sender and its data.
 */
public class NotificationPayload {

    public final String from;
    public final Bundle data;

    /**
     * The sender and the message's data bundle are kept exactly as received.
     */
    public NotificationPayload(String from, Bundle data) {
        this.from = from;
        this.data = data;
    }
}
