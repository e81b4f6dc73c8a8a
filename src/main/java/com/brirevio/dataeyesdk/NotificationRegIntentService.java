/*
 * Handles registration intents on the IntentService worker thread by passing each one to a
 * NotificationRegImpl created once per service instance.
 */
package com.brirevio.dataeyesdk;

import android.app.IntentService;
import android.content.Intent;

public class NotificationRegIntentService extends IntentService {

    private static final String TAG = "NotificationRegIntentService";

    private NotificationRegImpl _serviceImpl = null;

    public NotificationRegIntentService() {
        // The name passed to super names the worker thread that runs onHandleIntent.
        super("NotificationRegIntentService");

        // Field initializers have already set _serviceImpl to null, so this branch always runs
        // once per instance.
        if (_serviceImpl == null) {
            this._serviceImpl = new NotificationRegImpl(this);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        this._serviceImpl.handleIntent(intent);
    }
}
