package com.quamera.nofsdk.util;

import android.content.Context;
import android.content.Intent;

/**
 * Sends the SDK's broadcasts to the app.
 */
public class IntentService {
    public static final String INTENT_MAX_ATC_REACHED = "com.zalnovex.nets.hcesdk.api.INTENT_MAX_ATC_REACHED";
    public static IntentService instance;
    public Context context;

    public IntentService(Context context) {
        this.context = context;
    }

    /**
     * Only the first call's context is kept; later calls get the same instance whatever they pass.
     */
    public static synchronized IntentService getInstance(Context context) {
        if (instance == null) {
            instance = new IntentService(context);
        }
        return instance;
    }

    /**
     * The card has used its last counter value (host response "21").
     */
    public void notifyMaxAtcReached(String cardId) {
        Intent intent = new Intent(INTENT_MAX_ATC_REACHED);
        // Receivers read the card under the extra name "cardID".
        intent.putExtra("cardID", cardId);
        context.sendBroadcast(intent);
    }
}
