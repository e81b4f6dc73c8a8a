/*
 * Shows one dialog, chosen by the "target" intent extra, and finishes the activity when that
 * dialog is cancelled or dismissed or when nothing needs showing. With no target, or after the
 * power-mode step, it asks for VPN consent through a dialog class loaded by name and handed the
 * intent from VpnService.prepare. onActivityResult then records the outcome through the event
 * tracker. On consent it starts DataEyeVpnService with a command extra; on refusal it notifies
 * VpnController. The shared cancel and dismiss listeners tie each dialog's lifetime to the
 * activity's.
 */
package com.brirevio.dataeyesdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;

import com.brirevio.vpn.tracking.EventTracker;

import java.util.Locale;

public class DummyActivity extends Activity {

    private AlertDialog acceptDialog = null;
    private AlertDialog accessDialog = null;
    private AlertDialog vpnDialog = null;
    private AlertDialog topDialog = null;
    private PowerModeDialog powerModeDialog = null;
    private UpsellDialog upsellDialog = null;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        final String target = intent.getStringExtra("target");
        // Orientation is locked to portrait on every API level except 26.
        if (Build.VERSION.SDK_INT != 26) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (target == null) {
            // The layout is resolved by name at run time in the host package rather than through
            // an R constant.
            setContentView(getResources().getIdentifier("dataeyesdk_activity_dummy", "layout", getPackageName()));
            showVpnAcceptDialog();
        } else {
            if (target.equals("access")) {
                // Records whether a dialog opened; if none did, the activity finishes at once
                // instead of staying on screen empty.
                boolean show = false;
                // Cases: power save is ignored and top is not displayed, so AccessDialog shows.
                // Power save is not ignored but the VPN is prepared and not unlocked, so
                // VpnAccessDialog shows. In any other case nothing shows. When power save is
                // ignored, the VPN checks never run.
                if (VpnManager.isPowerSaveIgnored(this)) {
                    if (!VpnManager.isTopDisplayed(this)) {
                        accessDialog = new AccessDialog(this);
                        accessDialog.setOnCancelListener(cancelListener);
                        accessDialog.setOnDismissListener(dismissListener);
                        accessDialog.show();
                        show = true;
                    }
                } else if (VpnManager.isVpnPrepared(this)) {
                    if (!VpnManager.isUnlocked(this)) {
                        vpnDialog = new VpnAccessDialog(this);
                        vpnDialog.setOnCancelListener(cancelListener);
                        vpnDialog.setOnDismissListener(dismissListener);
                        vpnDialog.show();
                        show = true;
                    }
                }
                if (!show) {
                    finish();
                }
            } else if (target.equals("top")) {
                topDialog = new TopDialog(this);
                topDialog.setOnCancelListener(cancelListener);
                topDialog.setOnDismissListener(dismissListener);
                topDialog.show();
            } else if (target.equals("upsell")) {
                final String oid = getIntent().getStringExtra("oid");
                final String on = getIntent().getStringExtra("on");
                // The dialog is built before the block check; for a blocked oid it is never shown
                // and the activity finishes.
                upsellDialog = new UpsellDialog(this, oid, on);
                if (!UpsellDialog.isOidBlocked(oid)) {
                    upsellDialog.setOnCancelListener(cancelListener);
                    upsellDialog.setOnDismissListener(dismissListener);
                    upsellDialog.show();
                } else {
                    finish();
                }
            } else if (target.equals("powermode")) {
                // Lowercasing with the English locale keeps the comparison stable whatever the
                // device locale is.
                final String manufacturer = Build.MANUFACTURER.toLowerCase(Locale.ENGLISH);
                powerModeDialog = new PowerModeDialog(this);
                // The power-mode dialog appears only on xiaomi, huawei or oppo devices, and only
                // when it is not suppressed. Both paths still reach the VPN accept dialog, after
                // dismissal in the shown case.
                if (!PowerModeDialog.isSuppressed() && (manufacturer.equals("xiaomi")
                        || manufacturer.equals("huawei") || manufacturer.equals("oppo"))) {
                    // The cancel handler is empty because Android's cancel also dismisses the
                    // dialog, so the dismiss listener below still moves on to the accept dialog.
                    powerModeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                        }
                    });
                    powerModeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            showVpnAcceptDialog();
                        }
                    });
                    powerModeDialog.show();
                } else {
                    showVpnAcceptDialog();
                }
            } else {
                finish();
            }
        }
    }

    private void showVpnAcceptDialog() {
        // The dialog class is looked up by name and instantiated by reflection through its
        // (Activity, Intent) constructor.
        final Class<?> dialogClass = DialogLoader.getClass(this, "com.brirevio.vpn.VpnServiceAcceptDialog");
        final Intent intent = VpnService.prepare(this);
        // prepare returns null when VPN consent is already granted, so there is nothing to ask and
        // the activity finishes.
        if (intent == null) {
            finish();
        } else {
            acceptDialog = null;
            try {
                acceptDialog = (AlertDialog) dialogClass.getConstructor(Activity.class, Intent.class).newInstance(this, intent);
                acceptDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                });
                acceptDialog.show();
            } catch (final Exception e) {
                // Failures in loading, constructing or casting the dialog are only printed; finish
                // is not called on this path.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent resultData) {
        // Only request code 100 records a consent outcome, but the dismissal and finish below run
        // for every request code.
        if (requestCode == 100) {
            final EventTracker eventTracker = (EventTracker) ModuleRegistry.get(this).getModule(4);
            if (resultCode == Activity.RESULT_OK) {
                // On consent it tracks event 26 and starts DataEyeVpnService with cmd = 1, which
                // reaches its onStartCommand. On refusal it tracks 25.
                eventTracker.track(26);
                final Intent serviceIntent = new Intent(this, DataEyeVpnService.class);
                serviceIntent.putExtra("cmd", 1);
                startService(serviceIntent);
            } else {
                eventTracker.track(25);
                ModuleRegistry.get(this).getModule(3);
                VpnController.notifyVpnDeclined();
            }
        }
        if (acceptDialog != null) {
            acceptDialog.dismiss();
        }
        finish();
    }

    /**
     * Instance initializers run before onCreate, so both shared listeners already exist when
     * dialogs are wired to them there.
     */
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialog) {
            finish();
        }
    };

    private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {

        @Override
        public void onDismiss(DialogInterface dialog) {
            finish();
        }
    };

}
