/*
 * Receives GCM messages and passes each sender and data bundle to a GcmMessageImpl owned by this
 * service instance.
 */
package com.brirevio.dataeyesdk;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;

public class NotificationListenerService extends GcmListenerService {

    private static final String TAG = "NotificationListenerService";

    private GcmMessageImpl _serviceImpl = null;

    public NotificationListenerService() {
        super();
        // _serviceImpl is always null here, since field initializers run before the constructor
        // body, so each instance gets exactly one impl.
        if (_serviceImpl == null) {
            this._serviceImpl = new GcmMessageImpl(this);
        }
    }

    @Override
    public void onMessageReceived(String from, Bundle data) {
        this._serviceImpl.handleMessage(from, data);
    }
}
