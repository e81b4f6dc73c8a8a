/*
 * Gathers one batch of pressure readings by re-posting itself on the sampler's Handler and storing
 * the latest scalar value in the next slot each run. The run that fills the array stops the
 * sensor, hands the batch to the single-value overload of the stability detector, reports the
 * verdict and clears pending.
 */
package vkey.android.vos.sensor;

public class PressurePoller implements Runnable {

    public static int encodingKey = 70;
    public static final byte[] ENCODED_STRINGS = {104, 23, -74, 48, 23, 9, -11, -10, -16, 7, -23, 5};

    public final PressureSampler sampler;
    public final SensorCallback callback;

    public PressurePoller(PressureSampler sampler, SensorCallback callback) {
        this.sampler = sampler;
        this.callback = callback;
    }

    // Rebuilds a string from the encoded table
    public static String decode(int offsetKey, int lengthKey, int valueKey) {
        // Index is advanced before each read, and each byte after the first adds the table entry
        // plus 8. decode(0, 0, 0) yields 9 bytes read from entries 4 through 11.
        int length = lengthKey * 2 + 9;
        int index = 3 - offsetKey * 2;
        int value = 66 - valueKey * 3;
        byte[] data = ENCODED_STRINGS;
        byte[] out = new byte[length];
        int last = length - 1;
        int pos;
        if (data == null) {
            pos = 0;
            value = last + value + 8;
        } else {
            pos = 0;
        }
        while (true) {
            index++;
            out[pos] = (byte) value;
            if (pos == last) {
                // With hibyte 0, each byte keeps its low eight bits as a char.
                return new String(out, 0);
            }
            pos++;
            value = value + data[index] + 8;
        }
    }

    @Override
    public void run() {
        if (PressureSampler.getSampleCount(sampler) < PressureSampler.getSamples(sampler).length) {
            // A float is copied by value, so no clone is needed here.
            PressureSampler.getSamples(sampler)[PressureSampler.getSampleCount(sampler)] = PressureSampler.getLatestValue(sampler);
            PressureSampler.getAndIncrementSampleCount(sampler);
            // With sampleSize 6, runs one to five re-post and the sixth reports.
            if (PressureSampler.getSampleCount(sampler) != PressureSampler.getSamples(sampler).length) {
                PressureSampler.getHandler(sampler).postDelayed(this, PressureSampler.getIntervalMillis(sampler));
            } else {
                sampler.stop();
                callback.onResult(PressureSampler.getStabilityDetector(sampler).isStable(PressureSampler.getSamples(sampler), decode(0, 0, 0).intern()));
                // Cleared once the batch is complete; while this poller re-posts itself, events only
                // refresh the latest value.
                PressureSampler.setPending(sampler, false);
            }
        }
    }
}
