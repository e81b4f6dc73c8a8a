package com.brirevio.dataeyesdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * Asks the user to keep the app out of the battery saver of the maker, which would stop the VPN.
 * Once the user has opened the setting or said not to ask again, it is suppressed.
 */
class PowerModeDialog extends AlertDialog {

    PowerModeDialog(final Activity activity) {
        super(activity);
        // opened from a notification, the process may not have the SDK yet
        ModuleRegistry.get(activity);
        // Strings are looked up by name. The app must define them: a missing name yields 0, and
        // getString(0) throws.
        setTitle(activity.getResources().getIdentifier("dataeye_power_title", "string", activity.getPackageName()));
        setMessage(activity.getString(activity.getResources().getIdentifier("dataeye_power_message", "string", activity.getPackageName())));
        setButton(BUTTON_POSITIVE, activity.getString(activity.getResources().getIdentifier("dataeye_open_settings", "string", activity.getPackageName())),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Suppressed before leaving, so the dialog stays away even if the user
                        // comes back without changing the setting.
                        suppress();
                        activity.startActivity(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
                    }
                });
        setButton(BUTTON_NEGATIVE, activity.getString(activity.getResources().getIdentifier("dataeye_dont_ask", "string", activity.getPackageName())),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        suppress();
                    }
                });
    }

    /**
     * Shares the "dataeye_dialogs" file with UpsellDialog's "blocked." keys. Key names must stay
     * distinct.
     */
    private static void suppress() {
        ModuleRegistry.context().getSharedPreferences("dataeye_dialogs", Context.MODE_PRIVATE)
                .edit().putBoolean("power_suppressed", true).apply();
    }

    /**
     * Defaults to false: the dialog asks until one of its buttons is pressed. Dismissing it with
     * back does not suppress it.
     */
    static boolean isSuppressed() {
        return ModuleRegistry.context().getSharedPreferences("dataeye_dialogs", Context.MODE_PRIVATE)
                .getBoolean("power_suppressed", false);
    }
}
