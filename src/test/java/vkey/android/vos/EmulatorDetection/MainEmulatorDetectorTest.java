package vkey.android.vos.EmulatorDetection;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MainEmulatorDetectorTest {

    @Test
    public void robolectricDeviceWithoutSensorsIsJudgedByItsBuild() {
        MainEmulatorDetector detector = new MainEmulatorDetector(RuntimeEnvironment.getApplication());
        detector.detectStart();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(detector.isAdvancedNotAvailable());
        assertFalse(detector.isEmulator());
    }

    @Test
    public void emulatorBuildIsDetected() {
        ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:11/RSR1.201013.001/6903271:userdebug/dev-keys");
        ShadowBuild.setHardware("ranchu");
        MainEmulatorDetector detector = new MainEmulatorDetector(RuntimeEnvironment.getApplication());
        detector.detectStart();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(detector.isEmulator());
    }
}
