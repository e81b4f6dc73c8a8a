/*
 * Collects one batch of accelerometer readings by running on the sampler's Handler and re-posting
 * itself. Each run copies the sampler's newest values into the next free slot.
 * AccelerometerSampler creates the poller on the first event. The run that fills the array stops
 * the sensor, passes the batch to the stability detector and reports the verdict.
 */
package vkey.android.vos.sensor;

public class AccelerometerPoller implements Runnable {

    public static int encodingKey = 49;
    public static final byte[] ENCODED_STRINGS = {3, -61, -76, 36, -25, 9, 7, 2, 16, -4, 12, 11, 17, -6, 24, -4};

    public final AccelerometerSampler sampler;
    public final SensorCallback callback;

    public AccelerometerPoller(AccelerometerSampler sampler, SensorCallback callback) {
        this.sampler = sampler;
        this.callback = callback;
    }

    // Rebuilds a string from the encoded table
    public static String decode(int valueKey, int lengthKey, int offsetKey) {
        // Each byte after the first is the previous one minus the table entry plus 9. Index is
        // advanced before each read, so with offsetKey -1 a 13-byte result reads entries 4 through
        // 15.
        byte[] data = ENCODED_STRINGS;
        int index = offsetKey + 4;
        int length = 13 - lengthKey * 3;
        int value = valueKey * 2 + 65;
        byte[] out = new byte[length];
        int pos = -1;
        int last = length - 1;
        if (data == null) {
            value = last + -index + 9;
            pos = -1;
        }
        while (true) {
            pos++;
            out[pos] = (byte) value;
            index++;
            if (pos == last) {
                // String(byte[], int hibyte) with hibyte 0 turns each byte into a char whose low
                // eight bits are that byte.
                return new String(out, 0);
            }
            value = value + -data[index] + 9;
        }
    }

    @Override
    public void run() {
        if (AccelerometerSampler.getSampleCount(sampler) < AccelerometerSampler.getSamples(sampler).length) {
            // Cloning keeps the stored sample separate from the event array that latestValues
            // points to.
            AccelerometerSampler.getSamples(sampler)[AccelerometerSampler.getSampleCount(sampler)] = AccelerometerSampler.cloneValuesOf(sampler, AccelerometerSampler.getLatestValues(sampler));
            AccelerometerSampler.getAndIncrementSampleCount(sampler);
            // With sampleSize 10, runs one to nine re-post after intervalMillis and the tenth
            // takes the else branch.
            if (AccelerometerSampler.getSampleCount(sampler) != AccelerometerSampler.getSamples(sampler).length) {
                AccelerometerSampler.getHandler(sampler).postDelayed(this, AccelerometerSampler.getIntervalMillis(sampler));
            } else {
                // Unregisters the listener before the verdict is computed, so later events do not
                // change the batch.
                sampler.stop();
                callback.onResult(AccelerometerSampler.getStabilityDetector(sampler).isStable(AccelerometerSampler.getSamples(sampler), decode(0, 0, -1).intern()));
                // Cleared once the batch is complete; while this poller re-posts itself, events only
                // refresh the latest value.
                AccelerometerSampler.setPending(sampler, false);
            }
        }
    }
}
