package vkey.android.vos.EmulatorDetection;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MainEmulatorDetectorTest {
    private SensorManager sensors;
    private Sensor accelerometer;

    @Test
    public void robolectricDeviceWithoutSensorsIsJudgedByItsBuild() {
        MainEmulatorDetector detector = new MainEmulatorDetector(RuntimeEnvironment.getApplication());
        detector.detectStart();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(detector.isAdvancedNotAvailable());
        assertFalse(detector.isEmulator());
    }

    /** Starts the detector on a device whose one motion sensor is an accelerometer. */
    private MainEmulatorDetector startedOnAnAccelerometer() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER, true);
        sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        MainEmulatorDetector detector = new MainEmulatorDetector(app);
        detector.detectStart();
        shadowOf(Looper.getMainLooper()).idle();
        return detector;
    }

    @Test
    public void sensorThatNeverMovesMarksAnEmulator() {
        MainEmulatorDetector detector = startedOnAnAccelerometer();

        SensorEvent still = SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{0f, 9.81f, 0f}).setTimestamp(1).build();
        shadowOf(sensors).sendSensorEventToListeners(still);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(detector.isAdvancedNotAvailable());
        assertTrue(detector.isAdvancedEmulator());
        assertTrue(detector.isEmulator());
    }

    @Test
    public void stillSensorKeepsTheEmulatorVerdictWhenASecondSensorMovesLater() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER, true);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(sensors).addSensor(gyroscope);
        MainEmulatorDetector detector = new MainEmulatorDetector(app);
        detector.detectStart();
        shadowOf(Looper.getMainLooper()).idle();

        // The accelerometer never moves and reports first; the gyroscope moves and reports later.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{0f, 9.81f, 0f}).setTimestamp(1).build(), accelerometer);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(gyroscope).setValues(new float[]{0f, 0f, 0f}).setTimestamp(2).build(), gyroscope);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(gyroscope).setValues(new float[]{0.3f, 0.1f, 0f}).setTimestamp(3).build(), gyroscope);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(detector.isAdvancedEmulator());
        assertTrue(detector.isEmulator());
    }

    @Test
    public void aDeviceThatMovesLateInTheSamplingTimeIsNoEmulator() {
        MainEmulatorDetector detector = startedOnAnAccelerometer();

        // Events every 100 ms, as a real sensor sends them: still for 3 s, then moving.
        for (int tick = 0; tick < 60; tick++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(new float[]{tick < 30 ? 0f : tick * 0.1f, 9.81f, 0f}).setTimestamp(tick).build());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertFalse(detector.isAdvancedEmulator());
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
