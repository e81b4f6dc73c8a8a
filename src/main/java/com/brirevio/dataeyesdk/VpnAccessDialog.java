package com.brirevio.dataeyesdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Asks the user for usage access, with which the SDK counts each app's data.
 */
class VpnAccessDialog extends AlertDialog {

    /**
     * Strings are looked up by name in the host app's package. A missing name gives id 0, and
     * getString then throws Resources.NotFoundException.
     */
    VpnAccessDialog(final Activity activity) {
        super(activity);
        setTitle(activity.getResources().getIdentifier("dataeye_usage_title", "string", activity.getPackageName()));
        setMessage(activity.getString(activity.getResources().getIdentifier("dataeye_usage_message", "string", activity.getPackageName())));
        setButton(BUTTON_POSITIVE, activity.getString(activity.getResources().getIdentifier("dataeye_open_settings", "string", activity.getPackageName())),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The system closes an AlertDialog after any button press, so this only
                        // opens the settings screen.
                        activity.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
                    }
                });
        // A null listener leaves cancel with the default effect of closing the dialog.
        setButton(BUTTON_NEGATIVE, activity.getString(android.R.string.cancel), (DialogInterface.OnClickListener) null);
    }
}
