package com.brirevio.dataeyesdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

/**
 * Offers more data: buys the offer on the user's word, or stops offering that offer.
 */
class UpsellDialog extends AlertDialog {

    UpsellDialog(final Activity activity, final String oid, String on) {
        super(activity);
        // opened from a notification, the process may not have the SDK yet
        ModuleRegistry.get(activity);
        setTitle(on);
        // The offer name is both the title and the format argument of the message string.
        setMessage(activity.getString(activity.getResources().getIdentifier("dataeye_upsell_message", "string", activity.getPackageName()), on));
        setButton(BUTTON_POSITIVE, activity.getString(activity.getResources().getIdentifier("dataeye_buy", "string", activity.getPackageName())),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The completion may arrive off the UI thread, so the toast is posted to
                        // it.
                        DataEyeAPI.getInstance(activity, null, null).purchaseOffer(oid, new DataEyeAPI.CompletionCallback() {
                            @Override
                            public void onComplete(final int status, final String statusMessage) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(activity, statusMessage, Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        });
                    }
                });
        setButton(BUTTON_NEGATIVE, activity.getString(activity.getResources().getIdentifier("dataeye_dont_ask", "string", activity.getPackageName())),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The block is per offer and nothing here clears it. A null oid stores
                        // "blocked.null".
                        prefs().edit().putBoolean("blocked." + oid, true).apply();
                    }
                });
    }

    private static android.content.SharedPreferences prefs() {
        return ModuleRegistry.context().getSharedPreferences("dataeye_dialogs", Context.MODE_PRIVATE);
    }

    /**
     * Defaults to false: an offer is offered until the user refuses it.
     */
    static boolean isOidBlocked(String oid) {
        return prefs().getBoolean("blocked." + oid, false);
    }
}
