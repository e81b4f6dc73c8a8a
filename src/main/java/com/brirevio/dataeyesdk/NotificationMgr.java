/*
 * Gives a public facade over stored notification messages and topics. Each method forwards to one
 * NotificationMgrImpl that is created from the context in the package-private constructor, so only
 * code in this package can build a manager. Callers get change events by registering a
 * NotificationCallback, which the impl holds.
 */
package com.brirevio.dataeyesdk;

import android.content.Context;

import com.brirevio.vpn.notification.NotificationPayload;

import java.util.ArrayList;

public class NotificationMgr {

    public static final int EVENT_NEW_MESSAGE = 1;

    /**
     * The listener installed through setNotificationCallback; onCountChanged carries the unread
     * count first and the total second.
     */
    public interface NotificationCallback {

        void onSyncComplete();

        void onStateChanged();

        void onPayloadReceived(NotificationPayload payload);

        void onCountChanged(int unread, int total);
    }

    private final NotificationMgrImpl _notificationMgrImpl;

    /**
     * Package-private, so instances come only from code inside this SDK package.
     */
    NotificationMgr(final Context context) {
        this._notificationMgrImpl = new NotificationMgrImpl(context);
    }

    public ArrayList<NotificationMessage> getMessages() {
        return this._notificationMgrImpl.loadMessages();
    }

    public NotificationMessage getMessage(final String id) {
        return this._notificationMgrImpl.loadMessage(id);
    }

    public void updateMessageStatus(final String id, final int status) {
        this._notificationMgrImpl.updateStatus(id, status);
    }

    public void deleteMessage(final String id) {
        this._notificationMgrImpl.remove(id);
    }

    public int getUnreadMessageCount() {
        return this._notificationMgrImpl.unreadCount();
    }

    public ArrayList<Topic> getTopics() {
        return this._notificationMgrImpl.loadTopics();
    }

    /**
     * Returns the impl's boolean result for setting or clearing the opt-out flag on the given
     * topic id.
     */
    public boolean optoutTopic(final String id, final boolean optout) {
        return this._notificationMgrImpl.setOptout(id, optout);
    }

    public void setNotificationCallback(final NotificationCallback callback) {
        this._notificationMgrImpl.setCallback(callback);
    }
}
