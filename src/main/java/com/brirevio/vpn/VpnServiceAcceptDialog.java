/*
 * Shows a notice dialog before the VPN is started, using a layout and button ids looked up by name
 * in the host app's resources. The understand button records event 60, starts the given intent for
 * a result with request code 100, and then dismisses the dialog. If no activity handles the
 * intent, a toast shows the unavailable message instead. The cancel button, the cancel listener
 * and the dismiss listener all call a static handler found through reflection.
 */
package com.brirevio.vpn;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.brirevio.vpn.tracking.EventTracker;

public class VpnServiceAcceptDialog extends AlertDialog {

    public VpnServiceAcceptDialog(final Activity activity, final Intent intent) {
        super(activity, AlertDialog.THEME_HOLO_LIGHT);
        // getIdentifier returns 0 when a name is missing, and inflating id 0 throws, so the host
        // app must ship this layout.
        View view = View.inflate(activity, activity.getResources().getIdentifier("dataeyesdk_vpn_service_notice", "layout", activity.getPackageName()), null);

        // Inside the anonymous listeners, this refers to the listener, so the dialog is captured
        // here.
        final VpnServiceAcceptDialog dialog = this;
        TextView cancelButton = view.findViewById(activity.getResources().getIdentifier("vpnCancelButton", "id", activity.getPackageName()));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                invokeCancelHandler();
                // cancel() also fires the cancel and dismiss listeners, so one tap on this button
                // calls the handler three times.
                dialog.cancel();
            }
        });

        TextView understandButton = view.findViewById(activity.getResources().getIdentifier("vpnUnderstandButton", "id", activity.getPackageName()));
        understandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    EventTracker.getInstance(activity).track(60);
                    // The result comes back to the activity's onActivityResult with request code
                    // 100.
                    activity.startActivityForResult(intent, 100);
                } catch (ActivityNotFoundException ex) {
                    int vpnUnavailable = activity.getResources().getIdentifier("vpn_start_unavailable", "string", activity.getPackageName());
                    Toast.makeText(activity, activity.getString(vpnUnavailable), Toast.LENGTH_LONG).show();
                }
                // Dismissing fires the dismiss listener, so the cancel handler also runs after the
                // understand path.
                dialog.dismiss();
            }
        });

        this.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                invokeCancelHandler();
            }
        });

        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                invokeCancelHandler();
            }
        });

        this.setView(view);
    }

    // Calls a static method looked up by name on a class resolved at run time; a failed call rethrows its cause
    private static void invokeCancelHandler() {
        try {
            ((Class<?>) ClassResolver.resolve('\0', 22, 106)).getMethod("\u1d35", (Class<?>[]) null)
                    .invoke(null, (Object[]) null);
        } catch (Throwable e) {
            Throwable cause = e.getCause();
            // Unwraps the called method's own exception so the caller sees it directly; other
            // failures are rethrown as caught.
            throw sneakyThrow(cause != null ? cause : e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
