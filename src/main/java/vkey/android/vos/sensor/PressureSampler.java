package vkey.android.vos.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.os.Handler;

/**
 * Samples barometric pressure as a single float per reading. Events overwrite latestValue, and the
 * first event while nothing is pending posts a PressurePoller, which records one value per
 * interval through the static accessors.
 */
public class PressureSampler extends SensorSource {

    /**
     * A primitive array, so unfilled slots read as 0 rather than null.
     */
    public final float[] samples;
    public StabilityDetector stabilityDetector;

    /**
     * Built with no arguments, so it uses the constructing thread's Looper.
     */
    public Handler handler = new Handler();
    public final int intervalMillis;
    public int sampleCount;
    public float latestValue;
    public boolean pending;

    /**
     * frequency is the poll delay in milliseconds. sampleSize is the batch length.
     */
    public PressureSampler(int frequency, int sampleSize) {
        intervalMillis = frequency;
        samples = new float[sampleSize];
        stabilityDetector = new StabilityDetector();
    }

    // Accessors used by the poller
    public static int getSampleCount(PressureSampler sampler) {
        return sampler.sampleCount;
    }

    public static boolean setPending(PressureSampler sampler, boolean pending) {
        sampler.pending = pending;
        return pending;
    }

    public static float[] getSamples(PressureSampler sampler) {
        return sampler.samples;
    }

    public static float getLatestValue(PressureSampler sampler) {
        return sampler.latestValue;
    }

    public static int getAndIncrementSampleCount(PressureSampler sampler) {
        // Returns the count before the increment.
        return sampler.sampleCount++;
    }

    public static int getIntervalMillis(PressureSampler sampler) {
        return sampler.intervalMillis;
    }

    public static Handler getHandler(PressureSampler sampler) {
        return sampler.handler;
    }

    public static StabilityDetector getStabilityDetector(PressureSampler sampler) {
        return sampler.stabilityDetector;
    }

    @Override
    public int getSensorType() {
        return Sensor.TYPE_PRESSURE;
    }

    @Override
    public void onSensorEvent(SensorEvent event, SensorCallback callback) {
        // Only the first element of the event values is kept.
        latestValue = event.values[0];
        // Only the first event of a batch schedules a poller.
        if (!pending) {
            pending = true;
            handler.postDelayed(new PressurePoller(this, callback), intervalMillis);
        }
    }
}
