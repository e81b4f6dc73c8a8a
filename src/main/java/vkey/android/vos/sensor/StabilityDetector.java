/*
 * Decides whether a batch of readings shows no movement. It counts consecutive sample pairs that
 * did not change and compares their share of the length - 1 pairs with threshold. With the default
 * 0.99, a batch of up to 100 samples passes only if every pair is unchanged. At 101 samples one
 * changed pair out of 100 is allowed, since 99/100 equals 0.99.
 */
package vkey.android.vos.sensor;

public class StabilityDetector {

    public static final double DEFAULT_THRESHOLD = 0.99D;
    /**
     * At 3, all three axes of a pair must be unchanged for the pair to count.
     */
    public static final int DEFAULT_MIN_EQUAL_AXES = 3;

    public double threshold;
    public int minEqualAxes;

    public StabilityDetector() {
        this(DEFAULT_THRESHOLD, DEFAULT_MIN_EQUAL_AXES);
    }

    public StabilityDetector(double threshold) {
        this(threshold, DEFAULT_MIN_EQUAL_AXES);
    }

    public StabilityDetector(double threshold, int minEqualAxes) {
        this.threshold = threshold;
        this.minEqualAxes = minEqualAxes;
    }

    public boolean isStable(float[] partialSamples, String direction) {
        float prevX = 0;

        int stableValueSum = 0;

        for (int i = 0; i < partialSamples.length; i++) {
            boolean isStable = false;
            if (i == 0) {
                prevX = partialSamples[i];
            } else {
                // determine stability
                prevX = partialSamples[i - 1];
                float deltaX = partialSamples[i] - prevX;
                // Exact float equality, so any change in the reading makes the pair unstable.
                isStable = deltaX == 0 ? true : false;

                if (isStable) {
                    stableValueSum++;
                }
            }
        }

        // For a single sample this is 0.0 / 0, which is NaN and never passes. An empty batch gives
        // a negative result, which also fails.
        return (double) stableValueSum / (partialSamples.length - 1) >= threshold;
    }

    public boolean isStable(float[][] partialSamples, String direction) {
        // Each sample must have at least three elements, since indices 0 to 2 are read.
        float prevX = 0f, prevY = 0f, prevZ = 0f;

        int stableValueSum = 0;

        for (int i = 0; i < partialSamples.length; i++) {
            boolean isStable = false;
            if (i == 0) {
                // set previous values for first sample
                prevX = partialSamples[i][0];
                prevY = partialSamples[i][1];
                prevZ = partialSamples[i][2];
            } else {
                // determine stability
                prevX = partialSamples[i - 1][0];
                prevY = partialSamples[i - 1][1];
                prevZ = partialSamples[i - 1][2];
                float deltaX = partialSamples[i][0] - prevX;
                float deltaY = partialSamples[i][1] - prevY;
                float deltaZ = partialSamples[i][2] - prevZ;

                // if device is not moving all axes will equal 0
                int equalAxes = 0;
                if (deltaX == 0f) {
                    equalAxes++;
                }
                if (deltaY == 0f) {
                    equalAxes++;
                }
                if (deltaZ == 0f) {
                    equalAxes++;
                }
                // With minEqualAxes 2, a pair whose X and Y match but whose Z changed still counts
                // as stable.
                isStable = equalAxes >= minEqualAxes;

                if (isStable) {
                    stableValueSum++;
                }
            }
        }

        // Same ratio as the single-value overload. For 10 samples there are 9 pairs, and 8 stable
        // pairs give about 0.889, which fails the default threshold.
        return (double) stableValueSum / (partialSamples.length - 1) >= threshold;
    }
}
