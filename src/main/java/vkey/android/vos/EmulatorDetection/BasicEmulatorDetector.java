package vkey.android.vos.EmulatorDetection;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * The basic emulator check, run at once: the build properties that the Android emulators
 * (goldfish, ranchu, the SDK system images, Genymotion) report, and the network operator name
 * that the emulator's radio gives.
 */
public class BasicEmulatorDetector {

    private final Context ctx;

    public BasicEmulatorDetector(Context ctx) {
        this.ctx = ctx;
    }

    public boolean detect() {
        // Only constant build strings are tested here, before the telephony lookup; brand and
        // device must both start with generic.
        if (Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.HARDWARE.equals("goldfish") || Build.HARDWARE.equals("ranchu")
                || Build.PRODUCT.startsWith("sdk") || Build.PRODUCT.contains("emulator")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))) {
            return true;
        }
        // Without a telephony service the answer is false rather than an exception.
        TelephonyManager telephony = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        // Putting the constant first copes with a null operator name.
        return telephony != null && "Android".equals(telephony.getNetworkOperatorName());
    }
}
