/*
 * Gathers one batch of magnetic field readings by re-posting itself on the sampler's Handler and
 * cloning the newest values into the next slot each run. MagneticSampler starts it on the first
 * event while nothing is pending. The run that fills the array stops the sensor, reports the
 * stability verdict and clears pending.
 */
package vkey.android.vos.sensor;

public class MagneticPoller implements Runnable {

    public static int encodingKey = 79;
    public static final byte[] ENCODED_STRINGS = {20, 92, -124, 75, 18, 4, 5, -11, 13, -7, -4, -10, 13, -17, 11};

    public final MagneticSampler sampler;
    public final SensorCallback callback;

    public MagneticPoller(MagneticSampler sampler, SensorCallback callback) {
        this.sampler = sampler;
        this.callback = callback;
    }

    // Rebuilds a string from the encoded table
    public static String decode(int lengthKey, int offsetKey, int valueKey) {
        // Each byte after the first is the previous one plus the table entry plus 2. Reading
        // starts at 4 - offsetKey * 2, so decode(0, 0, 0) gives 12 bytes from entries 4 through
        // 14.
        int index = 4 - offsetKey * 2;
        byte[] data = ENCODED_STRINGS;
        int length = lengthKey * 2 + 12;
        int value = 77 - valueKey * 2;
        byte[] out = new byte[length];
        int last = length - 1;
        int pos;
        if (data == null) {
            value = value + last + 2;
            pos = 0;
            index++;
        } else {
            pos = 0;
        }
        while (true) {
            out[pos] = (byte) value;
            if (pos == last) {
                // With hibyte 0, each byte maps to a char with the same low eight bits.
                return new String(out, 0);
            }
            pos++;
            value = value + data[index] + 2;
            index++;
        }
    }

    @Override
    public void run() {
        if (MagneticSampler.getSampleCount(sampler) < MagneticSampler.getSamples(sampler).length) {
            // The clone keeps the stored row separate from the event array.
            MagneticSampler.getSamples(sampler)[MagneticSampler.getSampleCount(sampler)] = MagneticSampler.cloneValuesOf(sampler, MagneticSampler.getLatestValues(sampler));
            MagneticSampler.getAndIncrementSampleCount(sampler);
            // With sampleSize 8, runs one to seven re-post after intervalMillis and the eighth
            // reports.
            if (MagneticSampler.getSampleCount(sampler) != MagneticSampler.getSamples(sampler).length) {
                MagneticSampler.getHandler(sampler).postDelayed(this, MagneticSampler.getIntervalMillis(sampler));
            } else {
                // The listener is unregistered before the verdict is computed.
                sampler.stop();
                callback.onResult(MagneticSampler.getStabilityDetector(sampler).isStable(MagneticSampler.getSamples(sampler), decode(0, 0, 0).intern()));
                // Cleared once the batch is complete; while this poller re-posts itself, events only
                // refresh the latest value.
                MagneticSampler.setPending(sampler, false);
            }
        }
    }
}
