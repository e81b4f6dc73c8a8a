/*
 * Gives a facade over VpnController for the app and for this package. Instance methods act on a
 * controller this manager creates from its context, so state set through setStatus, setMode or
 * setEnabled belongs to that controller. Static methods need no manager: isVpnServiceRunning asks
 * DataEyeVpnService, and the rest call VpnController's static, context-taking helpers. The
 * package-private checks at the end decide which dialog DummyActivity shows for its "access"
 * target.
 */
package com.brirevio.dataeyesdk;

import android.content.Context;

public class VpnManager {

    public interface OnNetworkStateChanged {

        void onChanged(int state);
    }

    private final VpnController vpnController;

    /**
     * Package-private; each manager owns its own VpnController built from the given context.
     */
    VpnManager(final Context context) {
        vpnController = new VpnController(context);
    }

    public final void setStatus(int status) {
        vpnController.setStatus(status);
    }

    public final void setMode(int mode) {
        vpnController.setMode(mode);
    }

    public final boolean isConnected() {
        return vpnController.isConnected();
    }

    /**
     * Static because it reports through DataEyeVpnService's static query and needs no controller.
     */
    public static boolean isVpnServiceRunning() {
        return DataEyeVpnService.isVpnRunning();
    }

    public final boolean isEnabled() {
        return vpnController.isEnabled();
    }

    public final void setEnabled(boolean enabled) {
        vpnController.setEnabled(enabled);
    }

    public final void reset() {
        vpnController.reset();
    }

    public final void stop() {
        vpnController.stop();
    }

    /**
     * These static savers take a millisecond-style long and a context, and pass both straight to
     * VpnController, so no manager instance is needed.
     */
    public static void saveNotifyTime(Context context, long time) {
        VpnController.saveNotifyTime(context, time);
    }

    public static void saveDialogTime(Context context, long time) {
        VpnController.saveDialogTime(context, time);
    }

    public static void saveVpnTime(final Context context, long time) {
        VpnController.saveVpnTime(context, time);
    }

    public static void saveStartTime(Context context, long time) {
        VpnController.saveStartTime(context, time);
    }

    /**
     * Stores an arbitrary key/value pair through VpnController for this context.
     */
    public static void saveKeyValue(final Context context, final String key, final String value) {
        VpnController.saveKeyValue(context, key, value);
    }

    /**
     * Package-private accessors for the stored topic id and name, read through VpnController.
     */
    static String getTopicId(Context context) {
        return VpnController.getTopicId(context);
    }

    static String getTopicName(Context context) {
        return VpnController.getTopicName(context);
    }

    /**
     * DummyActivity checks isPowerSaveIgnored first; this and isUnlocked are consulted only when
     * power save is not ignored.
     */
    static boolean isVpnPrepared(Context context) {
        return VpnController.isVpnPrepared(context);
    }

    static boolean isUnlocked(Context context) {
        return VpnController.isUnlocked(context);
    }

    static boolean isPowerSaveIgnored(Context context) {
        return VpnController.isPowerSaveIgnored(context);
    }

    /**
     * When power save is ignored, a false result here makes DummyActivity show its access dialog.
     */
    static boolean isTopDisplayed(Context context) {
        return VpnController.isTopDisplayed(context);
    }
}
