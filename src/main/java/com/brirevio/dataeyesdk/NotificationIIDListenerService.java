/*
 * On an instance ID token refresh, starts NotificationRegIntentService, which does the work on its
 * IntentService worker thread.
 */
package com.brirevio.dataeyesdk;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class NotificationIIDListenerService extends InstanceIDListenerService {
    @Override
    public void onTokenRefresh() {
        final Intent intent = new Intent(this, NotificationRegIntentService.class);
        startService(intent);
    }
}
