/*
 * Collects one batch of gyroscope readings by re-posting itself on the sampler's Handler, cloning
 * the latest values into the next slot on each run. GyroscopeSampler schedules it on the first
 * event while no batch is pending. The run that fills the array stops the sensor and sends the
 * stability verdict to the callback.
 */
package vkey.android.vos.sensor;

public class GyroscopePoller implements Runnable {

    public static int encodingKey = 94;
    public static final byte[] ENCODED_STRINGS = {37, -66, 11, -84, 33, -24, -20, -13, -33, -5, -16, -28};

    public final GyroscopeSampler sampler;
    public final SensorCallback callback;

    public GyroscopePoller(GyroscopeSampler sampler, SensorCallback callback) {
        this.sampler = sampler;
        this.callback = callback;
    }

    // Rebuilds a string from the encoded table
    public static String decode(int lengthKey, int valueKey, int offsetKey) {
        // Each byte after the first is the previous one plus the table entry plus 17. Reading
        // starts at offsetKey * 3 + 4, so decode(0, 0, 0) yields 9 bytes from entries 4 through
        // 11.
        int value = valueKey * 4 + 71;
        byte[] data = ENCODED_STRINGS;
        int index = offsetKey * 3 + 4;
        int length = 9 - lengthKey * 2;
        byte[] out = new byte[length];
        int last = length - 1;
        int pos;
        if (data == null) {
            int nextIndex = index;
            nextIndex++;
            value = value + index + 17;
            index = nextIndex;
            pos = 0;
        } else {
            pos = 0;
        }
        while (true) {
            out[pos] = (byte) value;
            if (pos == last) {
                // With hibyte 0, each byte becomes a char with the same low eight bits.
                return new String(out, 0);
            }
            byte delta = data[index];
            pos++;
            index++;
            value = value + delta + 17;
        }
    }

    @Override
    public void run() {
        if (GyroscopeSampler.getSampleCount(sampler) < GyroscopeSampler.getSamples(sampler).length) {
            // The clone keeps the stored sample separate from the event array held in
            // latestValues.
            GyroscopeSampler.getSamples(sampler)[GyroscopeSampler.getSampleCount(sampler)] = GyroscopeSampler.cloneValuesOf(sampler, GyroscopeSampler.getLatestValues(sampler));
            GyroscopeSampler.getAndIncrementSampleCount(sampler);
            // With sampleSize 5, runs one to four re-post and the fifth reports.
            if (GyroscopeSampler.getSampleCount(sampler) != GyroscopeSampler.getSamples(sampler).length) {
                GyroscopeSampler.getHandler(sampler).postDelayed(this, GyroscopeSampler.getIntervalMillis(sampler));
            } else {
                // Stopping first unregisters the listener, so no further events arrive for this
                // batch.
                sampler.stop();
                callback.onResult(GyroscopeSampler.getStabilityDetector(sampler).isStable(GyroscopeSampler.getSamples(sampler), decode(0, 0, 0).intern()));
                // Cleared once the batch is complete; while this poller re-posts itself, events only
                // refresh the latest value.
                GyroscopeSampler.setPending(sampler, false);
            }
        }
    }
}
