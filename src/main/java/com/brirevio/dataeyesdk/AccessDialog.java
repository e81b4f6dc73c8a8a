package com.brirevio.dataeyesdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Asks the user to let the app show its notices over other apps.
 */
class AccessDialog extends AlertDialog {

    /**
     * The three texts are looked up by name in the host app's resources, so the app must define
     * the strings dataeye_access_title, dataeye_access_message and dataeye_open_settings.
     */
    AccessDialog(final Activity activity) {
        super(activity);
        setTitle(activity.getResources().getIdentifier("dataeye_access_title", "string", activity.getPackageName()));
        setMessage(activity.getString(activity.getResources().getIdentifier("dataeye_access_message", "string", activity.getPackageName())));
        setButton(BUTTON_POSITIVE, activity.getString(activity.getResources().getIdentifier("dataeye_open_settings", "string", activity.getPackageName())),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The "package:" uri opens the overlay setting of this app alone rather
                        // than the list of all apps.
                        activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName())));
                    }
                });
        // A null listener only dismisses the dialog.
        setButton(BUTTON_NEGATIVE, activity.getString(android.R.string.cancel), (DialogInterface.OnClickListener) null);
    }
}
