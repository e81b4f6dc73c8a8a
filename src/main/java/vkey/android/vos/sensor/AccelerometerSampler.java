/*
 * Turns accelerometer events into a timed batch of samples. Each event overwrites latestValues.
 * The first event while nothing is pending schedules an AccelerometerPoller, which reads that
 * field once per interval, so events arriving between polls are overwritten and never stored. The
 * static accessors expose samples, sampleCount, pending and the detector to the poller, which
 * shares this state with onSensorEvent.
 */
package vkey.android.vos.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.os.Handler;

public class AccelerometerSampler extends SensorSource {

    public final float[][] samples;
    public StabilityDetector stabilityDetector;

    /**
     * Handler() with no arguments binds to the Looper of the constructing thread, so the sampler
     * must be built on a thread that has one.
     */
    public Handler handler = new Handler();
    public final int intervalMillis;
    public int sampleCount;
    public float[] latestValues;
    public boolean pending;

    /**
     * frequency is used as the delay in milliseconds between polls. sampleSize fixes the batch
     * length, and each slot stays null until the poller fills it.
     */
    public AccelerometerSampler(int frequency, int sampleSize) {
        intervalMillis = frequency;
        samples = new float[sampleSize][];
        stabilityDetector = new StabilityDetector();
    }

    // Accessors used by the poller
    public static int getSampleCount(AccelerometerSampler sampler) {
        return sampler.sampleCount;
    }

    public static boolean setPending(AccelerometerSampler sampler, boolean pending) {
        sampler.pending = pending;
        return pending;
    }

    public static float[] cloneValuesOf(AccelerometerSampler sampler, float[] values) {
        return sampler.cloneValues(values);
    }

    public static float[][] getSamples(AccelerometerSampler sampler) {
        return sampler.samples;
    }

    public static float[] getLatestValues(AccelerometerSampler sampler) {
        return sampler.latestValues;
    }

    public static int getAndIncrementSampleCount(AccelerometerSampler sampler) {
        // Post-increment returns the count before the increment.
        return sampler.sampleCount++;
    }

    public static int getIntervalMillis(AccelerometerSampler sampler) {
        return sampler.intervalMillis;
    }

    public static Handler getHandler(AccelerometerSampler sampler) {
        return sampler.handler;
    }

    public static StabilityDetector getStabilityDetector(AccelerometerSampler sampler) {
        return sampler.stabilityDetector;
    }

    @Override
    public int getSensorType() {
        return Sensor.TYPE_ACCELEROMETER;
    }

    @Override
    public void onSensorEvent(SensorEvent event, SensorCallback callback) {
        latestValues = event.values;
        // pending keeps further events from scheduling extra pollers, so only one poller per batch
        // re-posts itself.
        if (!pending) {
            pending = true;
            handler.postDelayed(new AccelerometerPoller(this, callback), intervalMillis);
        }
    }

    private float[] cloneValues(float[] values) {
        float[] clonedValues = new float[values.length];
        System.arraycopy(values, 0, clonedValues, 0, values.length);
        return clonedValues;
    }
}
