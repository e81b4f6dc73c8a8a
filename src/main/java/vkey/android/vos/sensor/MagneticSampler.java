/*
 * Converts magnetic field events into a fixed-interval batch. Each event replaces latestValues,
 * and the first event while nothing is pending posts a MagneticPoller after intervalMillis. The
 * poller then fills samples one slot per interval, using the static accessors to reach this shared
 * state.
 */
package vkey.android.vos.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.os.Handler;

public class MagneticSampler extends SensorSource {

    public final float[][] samples;
    public StabilityDetector stabilityDetector;

    /**
     * A Handler built with no arguments attaches to the constructing thread's Looper, which must
     * exist.
     */
    public Handler handler = new Handler();
    public final int intervalMillis;
    public int sampleCount;
    public float[] latestValues;
    public boolean pending;

    /**
     * frequency is the delay in milliseconds between polls. sampleSize fixes the row count, and
     * rows stay null until stored.
     */
    public MagneticSampler(int frequency, int sampleSize) {
        intervalMillis = frequency;
        samples = new float[sampleSize][];
        stabilityDetector = new StabilityDetector();
    }

    // Accessors used by the poller
    public static int getSampleCount(MagneticSampler sampler) {
        return sampler.sampleCount;
    }

    public static boolean setPending(MagneticSampler sampler, boolean pending) {
        sampler.pending = pending;
        return pending;
    }

    public static float[] cloneValuesOf(MagneticSampler sampler, float[] values) {
        return sampler.cloneValues(values);
    }

    public static float[][] getSamples(MagneticSampler sampler) {
        return sampler.samples;
    }

    public static float[] getLatestValues(MagneticSampler sampler) {
        return sampler.latestValues;
    }

    public static int getAndIncrementSampleCount(MagneticSampler sampler) {
        // Returns the count before the increment.
        return sampler.sampleCount++;
    }

    public static int getIntervalMillis(MagneticSampler sampler) {
        return sampler.intervalMillis;
    }

    public static Handler getHandler(MagneticSampler sampler) {
        return sampler.handler;
    }

    public static StabilityDetector getStabilityDetector(MagneticSampler sampler) {
        return sampler.stabilityDetector;
    }

    @Override
    public int getSensorType() {
        return Sensor.TYPE_MAGNETIC_FIELD;
    }

    @Override
    public void onSensorEvent(SensorEvent event, SensorCallback callback) {
        latestValues = event.values;
        // pending stays true while the poller re-posts itself, so events only refresh
        // latestValues.
        if (!pending) {
            pending = true;
            handler.postDelayed(new MagneticPoller(this, callback), intervalMillis);
        }
    }

    private float[] cloneValues(float[] values) {
        // Copies every element, so the copy has the same length as the input.
        float[] clonedValues = new float[values.length];
        System.arraycopy(values, 0, clonedValues, 0, values.length);
        return clonedValues;
    }
}
