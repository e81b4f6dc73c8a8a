/*
 * Samples the gyroscope at a fixed pace rather than recording every event. Events only replace
 * latestValues. The first event while nothing is pending posts a GyroscopePoller after
 * intervalMillis, and that poller fills samples one slot per interval. The static accessors hand
 * this shared state to the poller.
 */
package vkey.android.vos.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.os.Handler;

public class GyroscopeSampler extends SensorSource {

    public final float[][] samples;
    public StabilityDetector stabilityDetector;

    /**
     * A Handler built with no arguments uses the Looper of the constructing thread, which must
     * therefore have one.
     */
    public Handler handler = new Handler();
    public final int intervalMillis;
    public int sampleCount;
    public float[] latestValues;
    public boolean pending;

    /**
     * frequency becomes the poll delay in milliseconds. sampleSize is the number of rows, each
     * null until filled.
     */
    public GyroscopeSampler(int frequency, int sampleSize) {
        intervalMillis = frequency;
        samples = new float[sampleSize][];
        stabilityDetector = new StabilityDetector();
    }

    // Accessors used by the poller
    public static int getSampleCount(GyroscopeSampler sampler) {
        return sampler.sampleCount;
    }

    public static boolean setPending(GyroscopeSampler sampler, boolean pending) {
        sampler.pending = pending;
        return pending;
    }

    public static float[] cloneValuesOf(GyroscopeSampler sampler, float[] values) {
        return sampler.cloneValues(values);
    }

    public static float[][] getSamples(GyroscopeSampler sampler) {
        return sampler.samples;
    }

    public static float[] getLatestValues(GyroscopeSampler sampler) {
        return sampler.latestValues;
    }

    public static int getAndIncrementSampleCount(GyroscopeSampler sampler) {
        // Returns the count before the increment.
        return sampler.sampleCount++;
    }

    public static int getIntervalMillis(GyroscopeSampler sampler) {
        return sampler.intervalMillis;
    }

    public static Handler getHandler(GyroscopeSampler sampler) {
        return sampler.handler;
    }

    public static StabilityDetector getStabilityDetector(GyroscopeSampler sampler) {
        return sampler.stabilityDetector;
    }

    @Override
    public int getSensorType() {
        return Sensor.TYPE_GYROSCOPE;
    }

    @Override
    public void onSensorEvent(SensorEvent event, SensorCallback callback) {
        latestValues = event.values;
        // Only the first event of a batch schedules a poller, because pending stays true while the
        // poller re-posts itself.
        if (!pending) {
            pending = true;
            handler.postDelayed(new GyroscopePoller(this, callback), intervalMillis);
        }
    }

    private float[] cloneValues(float[] values) {
        // Copies every element, so the result has the same length as the event array.
        float[] clonedValues = new float[values.length];
        System.arraycopy(values, 0, clonedValues, 0, values.length);
        return clonedValues;
    }
}
